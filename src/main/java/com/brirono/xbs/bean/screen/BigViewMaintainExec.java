/*
 * Holds one execution record of a maintenance task as read-only fields. Every member is a getter,
 * so the values are filled outside the shown methods. The record points back to its
 * BigViewMaintainTask through repairTaskBill. It carries the service item, the count, the fees and
 * the outcome recorded for that run, with the outcome both as a code string and as a label.
 */
package com.brirono.xbs.bean.screen;

import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.repair.RepairServiceItem;
import com.brirono.xbs.bean.user.User;
import java.math.BigDecimal;

public class BigViewMaintainExec extends BaseBean {

    private User acceptPerson;
    private String appointToDoorTime;
    /**
     * A boxed Boolean, so getCheckUpload can return null as well as true or false. Testing it
     * directly in an if statement unboxes it and throws NullPointerException on null.
     */
    private Boolean checkUpload;
    private String completedTime;
    private String executedBillNumber;
    private BigViewMaintainTask repairTaskBill;
    private String serviceRecord;
    private String serviceResult;
    private String serviceResultLabel;
    private Integer solveServiceCount;
    private RepairServiceItem solveServiceItem;
    /**
     * Money amounts are held as BigDecimal. Nothing here computes solveTotalFee from the count,
     * the unit price and the visiting fee, so it is returned as stored. Compare amounts with
     * compareTo, because equals also compares scale and treats 5.0 and 5.00 as different.
     */
    private BigDecimal solveServiceUnitPrice;
    private BigDecimal solveTotalFee;
    private BigDecimal solveVisitingFee;
    private String stateCodeLabelEng;
    private boolean reqPay;

    public User getAcceptPerson() {
        return acceptPerson;
    }

    public String getAppointToDoorTime() {
        return appointToDoorTime;
    }

    public Boolean getCheckUpload() {
        return checkUpload;
    }

    public String getCompletedTime() {
        return completedTime;
    }

    public String getExecutedBillNumber() {
        return executedBillNumber;
    }

    public BigViewMaintainTask getRepairTaskBill() {
        return repairTaskBill;
    }

    public String getServiceRecord() {
        return serviceRecord;
    }

    public String getServiceResult() {
        return serviceResult;
    }

    public String getServiceResultLabel() {
        return serviceResultLabel;
    }

    public Integer getSolveServiceCount() {
        return solveServiceCount;
    }

    public RepairServiceItem getSolveServiceItem() {
        return solveServiceItem;
    }

    public BigDecimal getSolveServiceUnitPrice() {
        return solveServiceUnitPrice;
    }

    public BigDecimal getSolveTotalFee() {
        return solveTotalFee;
    }

    public BigDecimal getSolveVisitingFee() {
        return solveVisitingFee;
    }

    public String getStateCodeLabelEng() {
        return stateCodeLabelEng;
    }

    public boolean isReqPay() {
        return reqPay;
    }
}
