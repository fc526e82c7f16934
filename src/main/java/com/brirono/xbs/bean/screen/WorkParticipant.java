/*
 * Records a person attached to a client or other business record: the linked User, a WorkRefBiz
 * reference with a business type number, a memo, a participant type and an executor status. Every
 * field is plain and unchecked, and each starts null until set.
 */
package com.brirono.xbs.bean.screen;

import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.user.User;

/**
 * 客户人员表的人员
 */

public class WorkParticipant  extends BaseBean {
    private  String sysOrgId;
    private WorkRefBiz workRefBiz;
    /**
     * This number sits beside workRefBiz, and nothing here checks that it matches the referenced
     * record.
     */
    private Integer refBizType;//对应的业务的类型
    private User user;//关联的人员
    private String participantMemo;//参与备注
    private String participantType;//关联人类型
    /**
     * Per its note, a status with one value at a time; as a boxed Integer it is null until set.
     */
    private Integer executorStauts;//执行的状态(唯一值的状态)

    public String getSysOrgId() {
        return sysOrgId;
    }

    public void setSysOrgId(String sysOrgId) {
        this.sysOrgId = sysOrgId;
    }

    public WorkRefBiz getWorkRefBiz() {
        return workRefBiz;
    }

    public void setWorkRefBiz(WorkRefBiz workRefBiz) {
        this.workRefBiz = workRefBiz;
    }

    public Integer getRefBizType() {
        return refBizType;
    }

    public void setRefBizType(Integer refBizType) {
        this.refBizType = refBizType;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getParticipantMemo() {
        return participantMemo;
    }

    public void setParticipantMemo(String participantMemo) {
        this.participantMemo = participantMemo;
    }

    public String getParticipantType() {
        return participantType;
    }

    public void setParticipantType(String participantType) {
        this.participantType = participantType;
    }

    public Integer getExecutorStauts() {
        return executorStauts;
    }

    public void setExecutorStauts(Integer executorStauts) {
        this.executorStauts = executorStauts;
    }
}
