/*
 * Carries one device record as a plain data bean built on BaseBean: descriptive text, numeric
 * lifespan and contact values, the classification and organisation it belongs to, a repair-service
 * link and two lists of image entries. Every field declared here starts null. The accessors read
 * and write the fields directly with no checks, conversion or copying, so the object holds exactly
 * what was last assigned.
 */
package com.brirono.xbs.bean.device;

import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.repair.RepairService;
import com.brirono.xbs.bean.user.SysOrg;
import java.util.List;

public class MyEquipment extends BaseBean {

    /**
     * Boxed, so null can mean that no average lifespan was given, which is different from a
     * lifespan of zero.
     */
    private Double averageLifeSpan;
    private String brand;
    private String cityStr;
    private String code;
    private String company;
    /**
     * Holds a phone number as digits, hence Long rather than Integer: an eleven-digit value such
     * as 13912345678 is larger than the int maximum of 2147483647.
     */
    private Long contact;
    /**
     * The contract bounds and the put-in time are kept as text. Nothing here parses or compares
     * them, so their format is whatever the sender supplied.
     */
    private String contractEnd;
    private String contractStart;
    private String deviceAddress;
    private String deviceDescription;
    private String deviceName;
    private String functionary;
    private String imageUrl;
    private String model;
    /**
     * Blueprint entries and ordinary photos have the same element type. They are told apart only
     * by which of the two lists holds them.
     */
    private List<MyEquipmentImage> myEquipmentBluePrint;
    private MyEquipmentClassify myEquipmentClassify;
    private List<MyEquipmentImage> myEquipmentImages;
    private String operationCondition;
    private String propose;
    private String putInTime;
    private String remarks;
    private RepairService repairService;
    /**
     * Boxed like the average lifespan, so null means unset. It is a separate value from
     * averageLifeSpan, and neither is derived from the other.
     */
    private Integer serviceLife;
    private String specifications;
    /**
     * The owning organisation is held as a whole object reference, the same way as the
     * classification.
     */
    private SysOrg sysOrg;
    private String technicalParameter;
    private String cityId;
    private String search;
    private String traceLatitudes;
    private String traceLongitudes;

    /**
     * Builds an empty record; every field declared here stays null until a setter assigns it.
     */
    public MyEquipment() {
    }

    /**
     * Passes the id to the BaseBean constructor and leaves the other fields null. The result
     * identifies an existing device without carrying its details.
     */
    public MyEquipment(String id) {
        super(id);
    }

    public Double getAverageLifeSpan() {
        return averageLifeSpan;
    }

    public void setAverageLifeSpan(Double averageLifeSpan) {
        this.averageLifeSpan = averageLifeSpan;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getCityStr() {
        return cityStr;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public Long getContact() {
        return contact;
    }

    public void setContact(Long contact) {
        this.contact = contact;
    }

    public String getContractEnd() {
        return contractEnd;
    }

    public void setContractEnd(String contractEnd) {
        this.contractEnd = contractEnd;
    }

    public String getContractStart() {
        return contractStart;
    }

    public void setContractStart(String contractStart) {
        this.contractStart = contractStart;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getDeviceDescription() {
        return deviceDescription;
    }

    public void setDeviceDescription(String deviceDescription) {
        this.deviceDescription = deviceDescription;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getFunctionary() {
        return functionary;
    }

    public void setFunctionary(String functionary) {
        this.functionary = functionary;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public List<MyEquipmentImage> getMyEquipmentBluePrint() {
        return myEquipmentBluePrint;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getMyEquipmentBluePrint, and the reverse. Null is accepted.
     */
    public void setMyEquipmentBluePrint(List<MyEquipmentImage> myEquipmentBluePrint) {
        this.myEquipmentBluePrint = myEquipmentBluePrint;
    }

    public MyEquipmentClassify getMyEquipmentClassify() {
        return myEquipmentClassify;
    }

    public void setMyEquipmentClassify(MyEquipmentClassify myEquipmentClassify) {
        this.myEquipmentClassify = myEquipmentClassify;
    }

    public List<MyEquipmentImage> getMyEquipmentImages() {
        return myEquipmentImages;
    }

    /**
     * Same sharing rule as the blueprint list: the reference is kept as given, and null is
     * accepted.
     */
    public void setMyEquipmentImages(List<MyEquipmentImage> myEquipmentImages) {
        this.myEquipmentImages = myEquipmentImages;
    }

    public String getOperationCondition() {
        return operationCondition;
    }

    public void setOperationCondition(String operationCondition) {
        this.operationCondition = operationCondition;
    }

    public String getPropose() {
        return propose;
    }

    public void setPropose(String propose) {
        this.propose = propose;
    }

    public String getPutInTime() {
        return putInTime;
    }

    public void setPutInTime(String putInTime) {
        this.putInTime = putInTime;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public RepairService getRepairService() {
        return repairService;
    }

    public Integer getServiceLife() {
        return serviceLife;
    }

    public void setServiceLife(Integer serviceLife) {
        this.serviceLife = serviceLife;
    }

    public String getSpecifications() {
        return specifications;
    }

    public void setSpecifications(String specifications) {
        this.specifications = specifications;
    }

    public SysOrg getSysOrg() {
        return sysOrg;
    }

    public void setSysOrg(SysOrg sysOrg) {
        this.sysOrg = sysOrg;
    }

    public String getTechnicalParameter() {
        return technicalParameter;
    }

    public void setTechnicalParameter(String technicalParameter) {
        this.technicalParameter = technicalParameter;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public void setTraceLatitudes(String traceLatitudes) {
        this.traceLatitudes = traceLatitudes;
    }

    public void setTraceLongitudes(String traceLongitudes) {
        this.traceLongitudes = traceLongitudes;
    }
}
