/*
 * Describes a client company: organisation ids, full and short names, a code, same-company and
 * group ids, flags for customer, supplier, franchisee or other, classification ids, phone, fax and
 * web address, registered area and address with longitude and latitude kept as text, a lock state,
 * and lists of WorkContacts and WorkParticipant. Every value lives in a private field with a plain
 * getter and setter and no checks. The ids and flags are boxed Integers, so an unset one is null
 * rather than 0, and unboxing it into an int throws NullPointerException. Each WorkContacts also
 * holds a WorkClient, so the two types can refer to each other.
 */
package com.brirono.xbs.bean.screen;

import com.brirono.xbs.bean.BaseBean;

import java.util.List;

/**
 * 客户的基础信息
 */
public class WorkClient extends BaseBean {
    //企业基本信息的编号
    private String sysOrgId;
    /**
     * Kept apart from sysOrgId; nothing in this class derives one from the other, so both must be
     * set on their own.
     */
    private String refSysOrgId;//服务器的客户的id
    private String fullName;//企业客户名称
    private String shortName;//客户简称
    private String clientCode;//起止代码
    private Integer clientSameId;//同意企业id
    private Integer  clientGroupId;//企业所述的集团id
    /**
     * Per their notes these flags use 0 for no and 1 for yes, but as Integer they are also null
     * when never set, a case callers meet apart from 0 and 1.
     */
    private Integer isCustomer;//是否是客户 0无1有
    private Integer isSupplier;//是否是供应商 0无1有
    private Integer isFranchisee;//是否是加盟商 0无1有
    private Integer isOther;//是否有其他 0无1有
    private Integer  clientSourceId;//客户来源id
    private Integer  relationshipId;//对本公司的关系
    /**
     * Per its note, this is the id matched from a credit term's name; only the number is held
     * here, not the name.
     */
    private Integer  creditId;//账期的id 根据名称返回的id
    private Integer  orgNatureId;//组织企业性质
    private Integer  companyNatureId;//公司企业性质
    private Integer  industryId;//行业
    private Integer  scaleId;//公司规模
    private  String clientMemo;//备注
    private  String clientTel;//公司的座机号码
    private  String clientFax;//公司的传真号码
    private String  clientWeb;//公司的网址
    private Integer sysAreaId;//公司注册地址的id
    private String registerAddress;//公司注册地址的地点
    /**
     * Coordinates are strings, so they must be parsed before any numeric use and may hold null or
     * text that does not parse.
     */
    private String registerLongitudes;//注册地址的经度
    private String  registerLatitudes;//注册地址的纬度
    private Integer sysFlag;//锁定状态
    /**
     * Each WorkContacts has its own workClient field, so a contact in this list may point back to
     * this same object and form a reference cycle.
     */
    private List<WorkContacts> workContactsList;//联系人
    /**
     * WorkProjectOrder keeps a separate workParticipantList, and nothing links the two lists.
     */
    private List<WorkParticipant> workParticipantList;//客户下面的人员


    /**
     * Leaves every field declared in this class null.
     */
    public WorkClient() {
    }

    /**
     * Passes the id to BaseBean's constructor, so a client can be built from just an identifier,
     * with all fields declared here still null.
     */
    public WorkClient(String id) {
        super(id);
    }

    public String getSysOrgId() {
        return sysOrgId;
    }

    public void setSysOrgId(String sysOrgId) {
        this.sysOrgId = sysOrgId;
    }

    public String getRefSysOrgId() {
        return refSysOrgId;
    }

    public void setRefSysOrgId(String refSysOrgId) {
        this.refSysOrgId = refSysOrgId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getClientCode() {
        return clientCode;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public Integer getClientSameId() {
        return clientSameId;
    }

    public void setClientSameId(Integer clientSameId) {
        this.clientSameId = clientSameId;
    }

    public Integer getClientGroupId() {
        return clientGroupId;
    }

    public void setClientGroupId(Integer clientGroupId) {
        this.clientGroupId = clientGroupId;
    }

    public Integer getIsCustomer() {
        return isCustomer;
    }

    public void setIsCustomer(Integer isCustomer) {
        this.isCustomer = isCustomer;
    }

    public Integer getIsSupplier() {
        return isSupplier;
    }

    public void setIsSupplier(Integer isSupplier) {
        this.isSupplier = isSupplier;
    }

    public Integer getIsFranchisee() {
        return isFranchisee;
    }

    public void setIsFranchisee(Integer isFranchisee) {
        this.isFranchisee = isFranchisee;
    }

    public Integer getIsOther() {
        return isOther;
    }

    public void setIsOther(Integer isOther) {
        this.isOther = isOther;
    }

    public Integer getClientSourceId() {
        return clientSourceId;
    }

    public void setClientSourceId(Integer clientSourceId) {
        this.clientSourceId = clientSourceId;
    }

    public Integer getRelationshipId() {
        return relationshipId;
    }

    public void setRelationshipId(Integer relationshipId) {
        this.relationshipId = relationshipId;
    }

    public Integer getCreditId() {
        return creditId;
    }

    public void setCreditId(Integer creditId) {
        this.creditId = creditId;
    }

    public Integer getOrgNatureId() {
        return orgNatureId;
    }

    public void setOrgNatureId(Integer orgNatureId) {
        this.orgNatureId = orgNatureId;
    }

    public Integer getCompanyNatureId() {
        return companyNatureId;
    }

    public void setCompanyNatureId(Integer companyNatureId) {
        this.companyNatureId = companyNatureId;
    }

    public Integer getIndustryId() {
        return industryId;
    }

    public void setIndustryId(Integer industryId) {
        this.industryId = industryId;
    }

    public Integer getScaleId() {
        return scaleId;
    }

    public void setScaleId(Integer scaleId) {
        this.scaleId = scaleId;
    }

    public String getClientMemo() {
        return clientMemo;
    }

    public void setClientMemo(String clientMemo) {
        this.clientMemo = clientMemo;
    }

    public String getClientTel() {
        return clientTel;
    }

    public void setClientTel(String clientTel) {
        this.clientTel = clientTel;
    }

    public String getClientFax() {
        return clientFax;
    }

    public void setClientFax(String clientFax) {
        this.clientFax = clientFax;
    }

    public String getClientWeb() {
        return clientWeb;
    }

    public void setClientWeb(String clientWeb) {
        this.clientWeb = clientWeb;
    }

    public Integer getSysAreaId() {
        return sysAreaId;
    }

    public void setSysAreaId(Integer sysAreaId) {
        this.sysAreaId = sysAreaId;
    }

    public String getRegisterAddress() {
        return registerAddress;
    }

    public void setRegisterAddress(String registerAddress) {
        this.registerAddress = registerAddress;
    }

    public String getRegisterLongitudes() {
        return registerLongitudes;
    }

    public void setRegisterLongitudes(String registerLongitudes) {
        this.registerLongitudes = registerLongitudes;
    }

    public String getRegisterLatitudes() {
        return registerLatitudes;
    }

    public void setRegisterLatitudes(String registerLatitudes) {
        this.registerLatitudes = registerLatitudes;
    }

    public Integer getSysFlag() {
        return sysFlag;
    }

    public void setSysFlag(Integer sysFlag) {
        this.sysFlag = sysFlag;
    }

    public List<WorkContacts> getWorkContactsList() {
        return workContactsList;
    }

    public void setWorkContactsList(List<WorkContacts> workContactsList) {
        this.workContactsList = workContactsList;
    }

    public List<WorkParticipant> getWorkParticipantList() {
        return workParticipantList;
    }

    public void setWorkParticipantList(List<WorkParticipant> workParticipantList) {
        this.workParticipantList = workParticipantList;
    }
}
