/*
 * Holds one maintenance task shown on the big-screen view: its place, its contact, the
 * organization and person handling it, the service asked for, its fees and its attached media.
 * currRepairExecutedBill refers to the current execution record as a RepairExecutedBill. Address,
 * contact, service and coordinate fields can be set, while the fees, the labels, the project name
 * and the extend-info objects have getters only. No method computes or checks anything; each
 * accessor reads or writes one field.
 */
package com.brirono.xbs.bean.screen;

import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.address.Area;
import com.brirono.xbs.bean.repair.RepairExecutedBill;
import com.brirono.xbs.bean.repair.RepairService;
import com.brirono.xbs.bean.repair.RepairServiceItem;
import com.brirono.xbs.bean.repair.RepairTaskAttachment;
import com.brirono.xbs.bean.user.SysOrg;
import com.brirono.xbs.bean.user.User;
import java.math.BigDecimal;
import java.util.List;

public class BigViewMaintainTask extends BaseBean {

    private String appointToDoorTime;
    private Area city;
    private RepairExecutedBill currRepairExecutedBill;
    private String currentStateCodeLabelEng;
    private String detailAddress;
    private String faultDesc;
    private String houseNumer;
    private String linkMan;
    private String linkTel;
    /**
     * Extra project details and extra task details live in two separate extend-info objects. Both
     * are read-only here and may be null.
     */
    private RepairProjectBigViewExtendInfo projectExtendInfo;
    private String projectName;
    private SysOrg repairOrg;
    private User repairPerson;
    private RepairService repairService;
    private RepairServiceItem repairServiceItem;
    /**
     * Images and voice recordings are kept in two separate lists of the same attachment type. The
     * getters return the held references, and the setters store the caller's list without copying
     * it, so later changes to that list show through here.
     */
    private List<RepairTaskAttachment> repairTaskImages;
    private List<RepairTaskAttachment> repairTaskVoices;
    /**
     * serviceCount, serviceUnitPrice, visitingFee and totalFee are independent fields. totalFee is
     * never derived from the others in this class, so setServiceCount leaves the total unchanged.
     */
    private Integer serviceCount;
    private BigDecimal serviceUnitPrice;
    private String taskBillNumber;
    private RepairTaskBigViewExtendInfo taskExtendInfo;
    private BigDecimal totalFee;
    private BigDecimal visitingFee;
    /**
     * Primitive, so it reads false unless filled from outside the shown setters.
     */
    private boolean reqPay;
    /**
     * Latitude and longitude are boxed, so either may be null. Only setters are declared for them.
     */
    private Double lat;
    private Double lon;

    public String getAppointToDoorTime() {
        return appointToDoorTime;
    }

    public void setAppointToDoorTime(String appointToDoorTime) {
        this.appointToDoorTime = appointToDoorTime;
    }

    public Area getCity() {
        return city;
    }

    public void setCity(Area city) {
        this.city = city;
    }

    public RepairExecutedBill getCurrRepairExecutedBill() {
        return currRepairExecutedBill;
    }

    public String getCurrentStateCodeLabelEng() {
        return currentStateCodeLabelEng;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public String getFaultDesc() {
        return faultDesc;
    }

    public void setFaultDesc(String faultDesc) {
        this.faultDesc = faultDesc;
    }

    public String getHouseNumer() {
        return houseNumer;
    }

    public void setHouseNumer(String houseNumer) {
        this.houseNumer = houseNumer;
    }

    public String getLinkMan() {
        return linkMan;
    }

    public void setLinkMan(String linkMan) {
        this.linkMan = linkMan;
    }

    public String getLinkTel() {
        return linkTel;
    }

    public void setLinkTel(String linkTel) {
        this.linkTel = linkTel;
    }

    public RepairProjectBigViewExtendInfo getProjectExtendInfo() {
        return projectExtendInfo;
    }

    public String getProjectName() {
        return projectName;
    }

    public SysOrg getRepairOrg() {
        return repairOrg;
    }

    public void setRepairOrg(SysOrg repairOrg) {
        this.repairOrg = repairOrg;
    }

    public User getRepairPerson() {
        return repairPerson;
    }

    public void setRepairPerson(User repairPerson) {
        this.repairPerson = repairPerson;
    }

    public RepairService getRepairService() {
        return repairService;
    }

    public void setRepairService(RepairService repairService) {
        this.repairService = repairService;
    }

    public RepairServiceItem getRepairServiceItem() {
        return repairServiceItem;
    }

    public void setRepairServiceItem(RepairServiceItem repairServiceItem) {
        this.repairServiceItem = repairServiceItem;
    }

    public List<RepairTaskAttachment> getRepairTaskImages() {
        return repairTaskImages;
    }

    public void setRepairTaskImages(List<RepairTaskAttachment> repairTaskImages) {
        this.repairTaskImages = repairTaskImages;
    }

    public List<RepairTaskAttachment> getRepairTaskVoices() {
        return repairTaskVoices;
    }

    public void setRepairTaskVoices(List<RepairTaskAttachment> repairTaskVoices) {
        this.repairTaskVoices = repairTaskVoices;
    }

    public Integer getServiceCount() {
        return serviceCount;
    }

    public void setServiceCount(Integer serviceCount) {
        this.serviceCount = serviceCount;
    }

    public BigDecimal getServiceUnitPrice() {
        return serviceUnitPrice;
    }

    public String getTaskBillNumber() {
        return taskBillNumber;
    }

    public RepairTaskBigViewExtendInfo getTaskExtendInfo() {
        return taskExtendInfo;
    }

    public BigDecimal getTotalFee() {
        return totalFee;
    }

    public BigDecimal getVisitingFee() {
        return visitingFee;
    }

    public boolean isReqPay() {
        return reqPay;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }
}
