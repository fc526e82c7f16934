/*
 * Holds one contact person of a client: organisation id, the owning WorkClient, a user id, name,
 * mobile and office phones, job, email, fax, birthday as text, a memo and a lock state. All fields
 * are reached only through plain getters and setters with no checks. The class declares no
 * constructor, so the implicit one leaves every field declared here null.
 */
package com.brirono.xbs.bean.screen;

import com.brirono.xbs.bean.BaseBean;

/**
 *  联系人
 */
public class WorkContacts extends BaseBean {
    private String sysOrgId;
    /**
     * Back reference to the client; WorkClient.workContactsList may hold this same contact, so the
     * two objects can refer to each other.
     */
    private WorkClient workClient;//关联的客户
    /**
     * Links to a user only by this text id, unlike WorkParticipant, which holds a User object.
     */
    private String sysUserId;//对应user 表的id
    private String contactsName;//联系人姓名
    private String cellPhone;//手机
    private String contactsJob;//工作职位
    private String officPhone;//办公电话
    private String contactsEmail;//邮箱
    private String contactsFax;//传真
    /**
     * The birthday is a string, so any format check or date parsing falls to the caller.
     */
    private String contactsBirthday;//生日
    private String contactsMemo;//备注
    private Integer sysFlag;//锁定状态


    public String getSysOrgId() {
        return sysOrgId;
    }

    public void setSysOrgId(String sysOrgId) {
        this.sysOrgId = sysOrgId;
    }

    public WorkClient getWorkClient() {
        return workClient;
    }

    public void setWorkClient(WorkClient workClient) {
        this.workClient = workClient;
    }

    public String getSysUserId() {
        return sysUserId;
    }

    public void setSysUserId(String sysUserId) {
        this.sysUserId = sysUserId;
    }

    public String getContactsName() {
        return contactsName;
    }

    public void setContactsName(String contactsName) {
        this.contactsName = contactsName;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getContactsJob() {
        return contactsJob;
    }

    public void setContactsJob(String contactsJob) {
        this.contactsJob = contactsJob;
    }

    public String getOfficPhone() {
        return officPhone;
    }

    public void setOfficPhone(String officPhone) {
        this.officPhone = officPhone;
    }

    public String getContactsEmail() {
        return contactsEmail;
    }

    public void setContactsEmail(String contactsEmail) {
        this.contactsEmail = contactsEmail;
    }

    public String getContactsFax() {
        return contactsFax;
    }

    public void setContactsFax(String contactsFax) {
        this.contactsFax = contactsFax;
    }

    public String getContactsBirthday() {
        return contactsBirthday;
    }

    public void setContactsBirthday(String contactsBirthday) {
        this.contactsBirthday = contactsBirthday;
    }

    public String getContactsMemo() {
        return contactsMemo;
    }

    public void setContactsMemo(String contactsMemo) {
        this.contactsMemo = contactsMemo;
    }

    public Integer getSysFlag() {
        return sysFlag;
    }

    public void setSysFlag(Integer sysFlag) {
        this.sysFlag = sysFlag;
    }
}
