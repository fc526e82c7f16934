/*
 * Carries one project order as shown in the app: organisation id, sales lead, client and client
 * contact, subject and a search form of it, contract code, order type, amount, payment type,
 * model, repair range, begin and end dates as strings, memo, project manager, received payments,
 * gross profit, status, lock flag and a participant list. Money values use BigDecimal, so sums
 * keep exact decimal digits. The two-argument constructor fills only the order type and the
 * client. RepairLargeScreen and RepairProjectBigViewExtendInfo each hold one of these as their
 * project.
 */
package com.brirono.xbs.bean.screen;

import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.user.User;

import java.math.BigDecimal;
import java.util.List;

/**
 * 展示的项目的信息
 */

public class WorkProjectOrder extends BaseBean {
    private String sysOrgId;
    private WorkSalesLead workSalesLead;
    private WorkClient workClient;//客户的信息
    private String poSubject;
    /**
     * A separate field for a search form of the subject; setPoSubject does not touch it, so both
     * must be set if they are to agree.
     */
    private String poSubjectSearch;
    /**
     * 合同编号
     */
    private String poCode;
    /**
     * 订单类型
     */
    private Integer poTypeId;
    /**
     * 订单金额
     */
    private BigDecimal poMoney;
    /**
     * 付款方式
     */
    private String payTypeId;
    /**
     * 项目型号
     */
    private String poModel;
    /**
     * 维修范围
     */
    private String deliverArea;
    /**
     * 开始日期
     */
    private String poBeginDate;
    /**
     * 结束日期
     */
    private String poEndDate;
    /**
     * 备注
     */
    private String poMemo;
    /**
     * Set apart from workClient, so nothing checks that this contact's own workClient is the same
     * client.
     */
    private WorkContacts workContacts;//客户联系人
    /**
     * 项目经理
     */
    private User pmUser;
    /**
     * 收款金额
     */
    private BigDecimal receivedPayments;
    /**
     * 毛利
     */
    private BigDecimal grossProfit;

    /**
     * Order status as a boxed Integer; null until set, and this class fixes no range of values.
     */
    private Integer poStauts;//状态
    private  Integer sysFlag;
    /**
     * Participants of this order, kept independent of the client's own workParticipantList.
     */
    private List<WorkParticipant> workParticipantList;

    /**
     * The explicit super() calls the same BaseBean no-argument constructor Java would call anyway.
     */
    public WorkProjectOrder() {
        super();
    }

    /**
     * Fills only type and client; for example new WorkProjectOrder(2, client) gives poTypeId 2,
     * while poMoney and every other field stay null.
     */
    public WorkProjectOrder(Integer poTypeId, WorkClient workClient) {
        super();
        this.workClient = workClient;
        this.poTypeId = poTypeId;
    }

    public String getSysOrgId() {
        return sysOrgId;
    }

    public void setSysOrgId(String sysOrgId) {
        this.sysOrgId = sysOrgId;
    }

    public String getPoModel() {
        return poModel;
    }

    public void setPoModel(String poModel) {
        this.poModel = poModel;
    }

    public WorkClient getWorkClient() {
        return workClient;
    }

    public void setWorkClient(WorkClient workClient) {
        this.workClient = workClient;
    }

    public WorkSalesLead getWorkSalesLead() {
        return workSalesLead;
    }

    public void setWorkSalesLead(WorkSalesLead workSalesLead) {
        this.workSalesLead = workSalesLead;
    }

    public String getPoSubject() {
        return poSubject;
    }

    public void setPoSubject(String poSubject) {
        this.poSubject = poSubject;
    }

    public String getPoSubjectSearch() {
        return poSubjectSearch;
    }

    public void setPoSubjectSearch(String poSubjectSearch) {
        this.poSubjectSearch = poSubjectSearch;
    }

    public String getPoCode() {
        return poCode;
    }

    public void setPoCode(String poCode) {
        this.poCode = poCode;
    }

    public Integer getPoTypeId() {
        return poTypeId;
    }

    public void setPoTypeId(Integer poTypeId) {
        this.poTypeId = poTypeId;
    }

    public BigDecimal getPoMoney() {
        return poMoney;
    }

    public void setPoMoney(BigDecimal poMoney) {
        this.poMoney = poMoney;
    }

    public String getPayTypeId() {
        return payTypeId;
    }

    public void setPayTypeId(String payTypeId) {
        this.payTypeId = payTypeId;
    }

    public String getDeliverArea() {
        return deliverArea;
    }

    public void setDeliverArea(String deliverArea) {
        this.deliverArea = deliverArea;
    }

    /**
     * Dates are plain strings, so format checks and comparing the begin date to the end date are
     * left to callers.
     */
    public String getPoBeginDate() {
        return poBeginDate;
    }

    public void setPoBeginDate(String poBeginDate) {
        this.poBeginDate = poBeginDate;
    }

    public String getPoEndDate() {
        return poEndDate;
    }

    public void setPoEndDate(String poEndDate) {
        this.poEndDate = poEndDate;
    }

    public String getPoMemo() {
        return poMemo;
    }

    public void setPoMemo(String poMemo) {
        this.poMemo = poMemo;
    }

    public WorkContacts getWorkContacts() {
        return workContacts;
    }

    public void setWorkContacts(WorkContacts workContacts) {
        this.workContacts = workContacts;
    }

    public User getPmUser() {
        return pmUser;
    }

    public void setPmUser(User pmUser) {
        this.pmUser = pmUser;
    }

    public BigDecimal getReceivedPayments() {
        return receivedPayments;
    }

    public void setReceivedPayments(BigDecimal receivedPayments) {
        this.receivedPayments = receivedPayments;
    }

    /**
     * Stored as given; nothing here derives gross profit from poMoney and receivedPayments or
     * checks their relation.
     */
    public BigDecimal getGrossProfit() {
        return grossProfit;
    }

    public void setGrossProfit(BigDecimal grossProfit) {
        this.grossProfit = grossProfit;
    }

    public Integer getPoStauts() {
        return poStauts;
    }

    public void setPoStauts(Integer poStauts) {
        this.poStauts = poStauts;
    }

    public Integer getSysFlag() {
        return sysFlag;
    }

    public void setSysFlag(Integer sysFlag) {
        this.sysFlag = sysFlag;
    }

    public List<WorkParticipant> getWorkParticipantList() {
        return workParticipantList;
    }

    public void setWorkParticipantList(List<WorkParticipant> workParticipantList) {
        this.workParticipantList = workParticipantList;
    }
}
