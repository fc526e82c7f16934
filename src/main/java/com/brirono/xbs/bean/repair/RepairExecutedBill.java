/*
 * Carries the state of one executed repair order: the task object it belongs to, the people and
 * organisation involved, stage times as strings, the chosen service and its count, fee and
 * settlement amounts, process keys, progress flags, natures, photos and evaluations. Apart from
 * getMaterialFeeIssue, which replaces an empty reason with fixed text, every accessor stores or
 * returns its field unchanged. No amount is computed or cross-checked here, and the list setters
 * keep the caller's reference. Fields start as null except checkUpload, reqPay and
 * solveServiceCount, which start as false, false and 0.
 */
package com.brirono.xbs.bean.repair;

import android.text.TextUtils;

import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.screen.FaultViewPhotos;
import com.brirono.xbs.bean.user.SysOrg;
import com.brirono.xbs.bean.user.User;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RepairExecutedBill extends BaseBean {
    /**
     * Holds the RepairTaskBill object itself rather than an id, so readers see whatever instance
     * was last set, or null.
     */
    private RepairTaskBill repairTaskBill;
    /**
     * The amounts are BigDecimal and default to null, not zero. Nothing here derives one amount
     * from another, so a caller doing arithmetic must check each for null first.
     */
    private BigDecimal solveTotalFee;
    private BigDecimal solveServiceFee;
    private BigDecimal solveVisitingFee;
    private BigDecimal solveServiceUnitPrice;
    private BigDecimal materialFee;
    private BigDecimal settleTotal;
    private String materialFeeIssue;
    private String issue;
    private String revisitOpinion;

    /**
     * Returns a field declared further down. Java allows members to appear in any order, so the
     * placement has no effect.
     */
    public String getStateCodeLabelCus() {
        return stateCodeLabelCus;
    }

    public void setStateCodeLabelCus(String stateCodeLabelCus) {
        this.stateCodeLabelCus = stateCodeLabelCus;
    }

    /**
     * The matching getSettleTotal sits near the settlement accessors further down and returns this
     * value unchanged.
     */
    public void setSettleTotal(BigDecimal settleTotal) {
        this.settleTotal = settleTotal;
    }

    private String settleStatus;
    /**
     * All stage times are plain strings. No format is parsed or enforced and no order between the
     * stages is checked.
     */
    private String completedTime;
    private String actualToDoorTime;
    private String acceptTime;
    private String dispatchTime;
    private String appointToDoorTime;
    private String serviceDesc;
    private User dispatchPerson;
    private SysOrg acceptOrg;
    private User acceptPerson;

    private RepairService solveService;

    private RepairServiceItem solveServiceItem;

    /**
     * This is a primitive int, so it reads 0 both when never set and when set to zero.
     * transferTimes is an Integer and can stay null instead.
     */
    private int solveServiceCount;
    private String serviceRecord;
    public String getServiceRecord() {
        return serviceRecord;
    }
    public void setServiceRecord(String serviceRecord) {
        this.serviceRecord = serviceRecord;
    }


    private String formKey;

    private String procInsId;

    /**
     * Several ids may be carried in this one string, but nothing here splits or validates it.
     */
    private String preHandleUserIds;

    /**
     * exec, claim, arrived and start are Boolean objects that default to null. Using one directly
     * in a condition without a null check throws NullPointerException on unboxing.
     */
    private Boolean exec;

    private Boolean claim;

    /**
     * This is a primitive boolean, so it reads false until set and its getter is isReqPay rather
     * than getReqPay.
     */
    private boolean reqPay;

    private Boolean arrived;

    private Boolean start;

    /**
     * Starts as false, so getCheckUpload returns false on a fresh object. Because the setter
     * accepts a Boolean, null can still be stored later.
     */
    private Boolean checkUpload = false;

    /**
     * The natures are held three ways: as objects here, as codes below and as one joined label
     * string. Setting one of these fields does not update the others.
     */
    private ArrayList<RepairExecutedNature> repairExecutedNatures;

    private ArrayList<String> repairExecutedNatureCodes;

    private List<FaultViewPhotos> faultViewPhotos;

    private String serviceResult;

    private String repairExecutedNatureLabels;

    private String serviceResultLabel;

    private String stateCodeLabelCus;

    private String stateCodeLabelEng;

    /**
     * Typed as ArrayList rather than List, so its setter only accepts an ArrayList.
     */
    private ArrayList<RepairServiceEvaluate> repairServiceEvaluates ;

    private BigDecimal sysSellMaterialFee; //系统出售材料费

    private BigDecimal thirdPartSellMaterialFee; //三方出售材料费

    private BigDecimal settlePlus; //核准加款费用

    private String settlePlusIssue; //核准加款原因

    private String setOutTime; //启程时间

    public String getRepairExecutedNatureLabels() {
        return repairExecutedNatureLabels;
    }

    public void setRepairExecutedNatureLabels(String repairExecutedNatureLabels) {
        this.repairExecutedNatureLabels = repairExecutedNatureLabels;
    }

    public String getServiceResultLabel() {
        return serviceResultLabel;
    }

    public void setServiceResultLabel(String serviceResultLabel) {
        this.serviceResultLabel = serviceResultLabel;
    }

    /**
     * Passes the id to the BaseBean constructor and leaves every field of this class at its
     * default.
     */
    public RepairExecutedBill(String id) {
        super(id);
    }

    /**
     * Leaves every field at its default, including the false value of checkUpload.
     */
    public RepairExecutedBill() {
    }

    private String executedBillNumber;

    /**
     * Null until set. Unboxing it to int before it is set throws NullPointerException.
     */
    private Integer transferTimes;

    public String getExecutedBillNumber() {
        return executedBillNumber;
    }

    public void setExecutedBillNumber(String executedBillNumber) {
        this.executedBillNumber = executedBillNumber;
    }

    public RepairTaskBill getRepairTaskBill() {
        return repairTaskBill;
    }

    public void setRepairTaskBill(RepairTaskBill repairTaskBill) {
        this.repairTaskBill = repairTaskBill;
    }

    public String getServiceResult() {
        return serviceResult;
    }

    public void setServiceResult(String serviceResult) {
        this.serviceResult = serviceResult;
    }

    public String getServiceDesc() {
        return serviceDesc;
    }

    public void setServiceDesc(String serviceDesc) {
        this.serviceDesc = serviceDesc;
    }

    public User getDispatchPerson() {
        return dispatchPerson;
    }

    public void setDispatchPerson(User dispatchPerson) {
        this.dispatchPerson = dispatchPerson;
    }

    public SysOrg getAcceptOrg() {
        return acceptOrg;
    }

    public void setAcceptOrg(SysOrg acceptOrg) {
        this.acceptOrg = acceptOrg;
    }

    public User getAcceptPerson() {
        return acceptPerson;
    }

    public void setAcceptPerson(User acceptPerson) {
        this.acceptPerson = acceptPerson;
    }

    public Integer getTransferTimes() {
        return transferTimes;
    }

    public void setTransferTimes(Integer transferTimes) {
        this.transferTimes = transferTimes;
    }

    public String getAppointToDoorTime() {
        return appointToDoorTime;
    }

    public void setAppointToDoorTime(String appointToDoorTime) {
        this.appointToDoorTime = appointToDoorTime;
    }

    public String getDispatchTime() {
        return dispatchTime;
    }

    public void setDispatchTime(String dispatchTime) {
        this.dispatchTime = dispatchTime;
    }

    public String getAcceptTime() {
        return acceptTime;
    }

    public void setAcceptTime(String acceptTime) {
        this.acceptTime = acceptTime;
    }

    public String getActualToDoorTime() {
        return actualToDoorTime;
    }

    public void setActualToDoorTime(String actualToDoorTime) {
        this.actualToDoorTime = actualToDoorTime;
    }

    public String getCompletedTime() {
        return completedTime;
    }

    public void setCompletedTime(String completedTime) {
        this.completedTime = completedTime;
    }

    public RepairService getSolveService() {
        return solveService;
    }

    public void setSolveService(RepairService solveService) {
        this.solveService = solveService;
    }

    public RepairServiceItem getSolveServiceItem() {
        return solveServiceItem;
    }

    public void setSolveServiceItem(RepairServiceItem solveServiceItem) {
        this.solveServiceItem = solveServiceItem;
    }

    /**
     * Returns 0 when setSolveServiceCount was never called.
     */
    public int getSolveServiceCount() {
        return solveServiceCount;
    }

    public void setSolveServiceCount(int solveServiceCount) {
        this.solveServiceCount = solveServiceCount;
    }

    public BigDecimal getSolveServiceFee() {
        return solveServiceFee;
    }

    public void setSolveServiceFee(BigDecimal solveServiceFee) {
        this.solveServiceFee = solveServiceFee;
    }

    public BigDecimal getSolveVisitingFee() {
        return solveVisitingFee;
    }

    public void setSolveVisitingFee(BigDecimal solveVisitingFee) {
        this.solveVisitingFee = solveVisitingFee;
    }

    public BigDecimal getSolveTotalFee() {
        return solveTotalFee;
    }

    public void setSolveTotalFee(BigDecimal solveTotalFee) {
        this.solveTotalFee = solveTotalFee;
    }

    public BigDecimal getSolveServiceUnitPrice() {
        return solveServiceUnitPrice;
    }

    public void setSolveServiceUnitPrice(BigDecimal solveServiceUnitPrice) {
        this.solveServiceUnitPrice = solveServiceUnitPrice;
    }

    public BigDecimal getMaterialFee() {
        return materialFee;
    }

    public void setMaterialFee(BigDecimal materialFee) {
        this.materialFee = materialFee;
    }

    /**
     * TextUtils.isEmpty is true for both null and a zero-length string, and either case returns
     * the fixed text "无". For example, after setMaterialFeeIssue(null) this returns "无". A string
     * of spaces is not empty and is returned as is.
     */
    public String getMaterialFeeIssue() {
        if(TextUtils.isEmpty(materialFeeIssue)){
            return "无";
        }
        return materialFeeIssue;
    }

    /**
     * Stores the raw value, so the field can be null while the getter returns the substitute text.
     */
    public void setMaterialFeeIssue(String materialFeeIssue) {
        this.materialFeeIssue = materialFeeIssue;
    }

    /**
     * The field it returns is declared further down with the other settlement fields.
     */
    public BigDecimal getSettleServiceTotal() {
        return settleServiceTotal;
    }

    public void setSettleServiceTotal(BigDecimal settleServiceTotal) {
        this.settleServiceTotal = settleServiceTotal;
    }

    public BigDecimal getSettlePlus() {
        return settlePlus;
    }

    public void setSettlePlus(BigDecimal settlePlus) {
        this.settlePlus = settlePlus;
    }

    public String getSettlePlusIssue() {
        return settlePlusIssue;
    }

    public void setSettlePlusIssue(String settlePlusIssue) {
        this.settlePlusIssue = settlePlusIssue;
    }

    public BigDecimal getSettleMinus() {
        return settleMinus;
    }

    public void setSettleMinus(BigDecimal settleMinus) {
        this.settleMinus = settleMinus;
    }

    public String getSettleMinusIssue() {
        return settleMinusIssue;
    }

    public void setSettleMinusIssue(String settleMinusIssue) {
        this.settleMinusIssue = settleMinusIssue;
    }

    /**
     * Returns the value stored by setSettleTotal as is. It is not the sum of settleServiceTotal,
     * settlePlus and settleMinus.
     */
    public BigDecimal getSettleTotal() {
        return settleTotal;
    }

    public String getSettleStatus() {
        return settleStatus;
    }

    public void setSettleStatus(String settleStatus) {
        this.settleStatus = settleStatus;
    }

    /**
     * These settlement fields are declared after their accessors. Declaration order does not
     * matter for fields in Java.
     */
    private BigDecimal settleServiceTotal;

    private BigDecimal settleMinus;

    private String settleMinusIssue;

    public String getProcInsId() {
        return procInsId;
    }

    public void setProcInsId(String procInsId) {
        this.procInsId = procInsId;
    }

    public String getPreHandleUserIds() {
        return preHandleUserIds;
    }

    public void setPreHandleUserIds(String preHandleUserIds) {
        this.preHandleUserIds = preHandleUserIds;
    }

    public String getFormKey() {
        return formKey;
    }

    public void setFormKey(String formKey) {
        this.formKey = formKey;
    }

    /**
     * Returns the stored ArrayList itself, so adding or removing elements through it changes this
     * bill's natures directly.
     */
    public ArrayList<RepairExecutedNature> getRepairExecutedNatures() {
        return repairExecutedNatures;
    }

    public void setRepairExecutedNatures(ArrayList<RepairExecutedNature> repairExecutedNatures) {
        this.repairExecutedNatures = repairExecutedNatures;
    }

    public ArrayList<String> getRepairExecutedNatureCodes() {
        return repairExecutedNatureCodes;
    }

    public void setRepairExecutedNatureCodes(ArrayList<String> repairExecutedNatureCodes) {
        this.repairExecutedNatureCodes = repairExecutedNatureCodes;
    }

    public List<FaultViewPhotos> getFaultViewPhotos() {
        return faultViewPhotos;
    }

    public void setFaultViewPhotos(List<FaultViewPhotos> faultViewPhotos) {
        this.faultViewPhotos = faultViewPhotos;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    /**
     * May return null, so a caller must check for null before treating the result as true or
     * false.
     */
    public Boolean getExec() {
        return exec;
    }

    public void setExec(Boolean exec) {
        this.exec = exec;
    }

    public Boolean getClaim() {
        return claim;
    }

    public void setClaim(Boolean claim) {
        this.claim = claim;
    }

    public boolean isReqPay() {
        return reqPay;
    }

    public void setReqPay(boolean reqPay) {
        this.reqPay = reqPay;
    }

    public Boolean getArrived() {
        return arrived;
    }

    public void setArrived(Boolean arrived) {
        this.arrived = arrived;
    }

    public Boolean getStart() {
        return start;
    }

    public void setStart(Boolean start) {
        this.start = start;
    }

    public Boolean getCheckUpload() {
        return checkUpload;
    }

    /**
     * Accepts null, which overrides the initial false value.
     */
    public void setCheckUpload(Boolean checkUpload) {
        this.checkUpload = checkUpload;
    }

    public String getRevisitOpinion() {
        return revisitOpinion;
    }

    public void setRevisitOpinion(String revisitOpinion) {
        this.revisitOpinion = revisitOpinion;
    }

    public void setStateCodeLabelEng(String stateCodeLabelEng) {
        this.stateCodeLabelEng = stateCodeLabelEng;
    }

    public String getStateCodeLabelEng() {
        return stateCodeLabelEng;
    }

    /**
     * Null until set, because no empty list is created here.
     */
    public ArrayList<RepairServiceEvaluate> getRepairServiceEvaluates() {
        return repairServiceEvaluates;
    }

    public void setRepairServiceEvaluates(ArrayList<RepairServiceEvaluate> repairServiceEvaluates) {
        this.repairServiceEvaluates = repairServiceEvaluates;
    }

    public BigDecimal getThirdPartSellMaterialFee() {
        return thirdPartSellMaterialFee;
    }

    public void setThirdPartSellMaterialFee(BigDecimal thirdPartSellMaterialFee) {
        this.thirdPartSellMaterialFee = thirdPartSellMaterialFee;
    }

    public BigDecimal getSysSellMaterialFee() {
        return sysSellMaterialFee;
    }

    public void setSysSellMaterialFee(BigDecimal sysSellMaterialFee) {
        this.sysSellMaterialFee = sysSellMaterialFee;
    }

    /**
     * Stored as an unparsed string, like the other stage times.
     */
    public String getSetOutTime() {
        return setOutTime;
    }

    public void setSetOutTime(String setOutTime) {
        this.setOutTime = setOutTime;
    }
}
