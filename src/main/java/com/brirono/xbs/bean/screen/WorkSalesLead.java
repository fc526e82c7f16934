/*
 * Holds one sales lead's data as a mutable bean: its subject and code, several Integer-coded
 * classifications, dates kept as plain Strings, an expected amount and probability, and the
 * client, contact and participant objects tied to it. Every field is read and written through a
 * matching getter and setter with no checks, conversion or defaulting, so any value, including
 * null, passes through as the caller gave it. These fields sit on top of whatever BaseBean
 * supplies.
 */
package com.brirono.xbs.bean.screen;

import com.brirono.xbs.bean.BaseBean;

import java.math.BigDecimal;
import java.util.List;

/**
 * The boxed Integer fields can be null, so an unset stage, type, source, level or probability
 * reads back as null rather than 0.
 */
public class WorkSalesLead extends BaseBean {
    /**
     * 商机名称
     */
    private String leadSubject;
    /**
     * 商机编码
     */
    private String leadCode;
    /**
     * 机会阶段
     */
    private Integer leadStauts;
    /**
     * 销售阶段
     */
    private Integer leadStageId;
    /**
     * 客户类型
     */
    private Integer leadTypeId;
    /**
     * 商机来源
     */
    private Integer clientSourceId;
    /**
     * 发现日期
     */
    private String findDate;
    /**
     * 提呈人
     */
    private String submitUser;
    /**
     * 客户需求
     */
    private String clientDemand;
    /**
     * 预计签约日期
     */
    private String predictSign;
    /**
     * 可能性
     */
    private Integer possibilityRate;
    /**
     * 预估签约金额
     */
    private BigDecimal predictMoney;
    /**
     * 商机级别
     */
    private Integer leadLevelId;
    /**
     * Client and contact are held as whole nested objects, not ids, and each getter returns the
     * same reference that was set, so a change made through either side is seen by both.
     */
    private WorkClient workClient;
    private WorkContacts workContacts;
    /**
     * The setter stores the caller's list reference without copying it, so later edits to that
     * list show through the getter.
     */
    private List<WorkParticipant> workParticipantList;
    /**
     * The organisation id is a String, unlike the Integer ids above, and stays null until
     * setSysOrgId is called.
     */
    private String sysOrgId;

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

    public WorkContacts getWorkContacts() {
        return workContacts;
    }

    public void setWorkContacts(WorkContacts workContacts) {
        this.workContacts = workContacts;
    }

    public String getLeadSubject() {
        return leadSubject;
    }
    public void setLeadSubject(String leadSubject) {
        this.leadSubject = leadSubject;
    }
    public String getLeadCode() {
        return leadCode;
    }
    public void setLeadCode(String leadCode) {
        this.leadCode = leadCode;
    }
    /**
     * The bean property name leadStauts comes from this getter and setter pair, so renaming either
     * one changes the name that bean-based mappers read and write.
     */
    public Integer getLeadStauts() {
        return leadStauts;
    }
    public void setLeadStauts(Integer leadStauts) {
        this.leadStauts = leadStauts;
    }
    public Integer getLeadTypeId() {
        return leadTypeId;
    }
    public void setLeadTypeId(Integer leadTypeId) {
        this.leadTypeId = leadTypeId;
    }
    /**
     * This date and predictSign are Strings; no format is parsed or checked here, so any text is
     * accepted.
     */
    public String getFindDate() {
        return findDate;
    }
    public void setFindDate(String findDate) {
        this.findDate = findDate;
    }
    public Integer getClientSourceId() {
        return clientSourceId;
    }
    public void setClientSourceId(Integer clientSourceId) {
        this.clientSourceId = clientSourceId;
    }
    public String getSubmitUser() {
        return submitUser;
    }
    public void setSubmitUser(String submitUser) {
        this.submitUser = submitUser;
    }
    public String getClientDemand() {
        return clientDemand;
    }
    public void setClientDemand(String clientDemand) {
        this.clientDemand = clientDemand;
    }
    public String getPredictSign() {
        return predictSign;
    }
    public void setPredictSign(String predictSign) {
        this.predictSign = predictSign;
    }
    /**
     * Stored as given, with no range check, so a value outside any expected range still passes
     * through.
     */
    public Integer getPossibilityRate() {
        return possibilityRate;
    }
    public void setPossibilityRate(Integer possibilityRate) {
        this.possibilityRate = possibilityRate;
    }
    /**
     * BigDecimal keeps exact decimal digits and scale, so 1000.50 and 1000.5 are not equal under
     * equals even though compareTo treats them as the same.
     */
    public BigDecimal getPredictMoney() {
        return predictMoney;
    }
    public void setPredictMoney(BigDecimal predictMoney) {
        this.predictMoney = predictMoney;
    }
    public Integer getLeadLevelId() {
        return leadLevelId;
    }
    public void setLeadLevelId(Integer leadLevelId) {
        this.leadLevelId = leadLevelId;
    }
    public Integer getLeadStageId() {
        return leadStageId;
    }
    public void setLeadStageId(Integer leadStageId) {
        this.leadStageId = leadStageId;
    }
    public List<WorkParticipant> getWorkParticipantList() {
        return workParticipantList;
    }
    public void setWorkParticipantList(List<WorkParticipant> workParticipantList) {
        this.workParticipantList = workParticipantList;
    }


}
