/*
 * Holds one evaluation for display. Every field has only a getter and no code here assigns them,
 * so values are filled in from outside the class.
 */
package com.brirono.xbs.bean;

import com.brirono.xbs.bean.repair.RepairServiceEvaluateAttachment;
import com.brirono.xbs.bean.shop.CommodityEvaluateAttachment;
import com.brirono.xbs.bean.user.User;
import java.util.List;

/**
 * One evaluation in a list, for both goods (commodityStar, commodity attachments) and repair
 * services (serviceStar, service attachments); the fields of the other kind stay unset.
 */
public class EvalList extends BaseBean {

    private String comment;
    private List<CommodityEvaluateAttachment> commodityEvaluateAttachments;
    /**
     * commodityStar and serviceStar are primitive ints, so an absent rating reads as 0 rather than
     * null.
     */
    private int commodityStar;
    private String createDate;
    private List<RepairServiceEvaluateAttachment> repairServiceEvaluateAttachments;
    private int serviceStar;
    /**
     * The user who gave the evaluation; a reference field, so it reads as null when not supplied.
     */
    private User user;

    public String getComment() {
        return comment;
    }

    public List<CommodityEvaluateAttachment> getCommodityEvaluateAttachments() {
        return commodityEvaluateAttachments;
    }

    public int getCommodityStar() {
        return commodityStar;
    }

    public String getCreateDate() {
        return createDate;
    }

    public List<RepairServiceEvaluateAttachment> getRepairServiceEvaluateAttachments() {
        return repairServiceEvaluateAttachments;
    }

    public int getServiceStar() {
        return serviceStar;
    }

    public User getUser() {
        return user;
    }
}
