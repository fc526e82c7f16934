/*
 * Holds one customer evaluation of a repair service: a free-text comment, a star rating and its
 * attachment records. Identity and any shared fields come from BaseBean, and every field here is
 * read and written only through its accessor pair.
 */
package com.brirono.xbs.bean.repair;

import com.brirono.xbs.bean.BaseBean;

import java.util.ArrayList;

/**
 * 类描述: 维修服务评价domain
 */
public class RepairServiceEvaluate extends BaseBean {
    private String comment;
    /**
     * Boxed Integer, so the rating stays null until set, and no range is checked here.
     */
    private Integer serviceStar;
    /**
     * The setter stores the caller's list itself, so later changes to that list show through the
     * getter.
     */
    private ArrayList<RepairServiceEvaluateAttachment> repairServiceEvaluateAttachments;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Integer getServiceStar() {
        return serviceStar;
    }

    public void setServiceStar(Integer serviceStar) {
        this.serviceStar = serviceStar;
    }

    public ArrayList<RepairServiceEvaluateAttachment> getRepairServiceEvaluateAttachments() {
        return repairServiceEvaluateAttachments;
    }

    public void setRepairServiceEvaluateAttachments(ArrayList<RepairServiceEvaluateAttachment> repairServiceEvaluateAttachments) {
        this.repairServiceEvaluateAttachments = repairServiceEvaluateAttachments;
    }
}
