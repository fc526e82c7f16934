/*
 * Holds one product review: three star scores for the commodity, the service and the express, a
 * text comment and its attachments, on top of BaseBean's fields.
 */
package com.brirono.xbs.bean.shop;

import com.brirono.xbs.bean.BaseBean;

import java.util.List;

/**
 * 商品评价
 */

public class CommodityEvaluate extends BaseBean {
    /**
     * The star scores are primitive ints, so an unset score reads as 0 rather than null, and the
     * setters enforce no range.
     */
    private int commodityStar;
    private int serviceStar;
    private int expressStar;
    private String comment;
    /**
     * Stored by reference; each attachment can carry the id of the review it belongs to through
     * its own commodityEvaluateId.
     */
    private List<CommodityEvaluateAttachment> commodityEvaluateAttachments;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getCommodityStar() {
        return commodityStar;
    }

    public void setCommodityStar(int commodityStar) {
        this.commodityStar = commodityStar;
    }

    public int getServiceStar() {
        return serviceStar;
    }

    public void setServiceStar(int serviceStar) {
        this.serviceStar = serviceStar;
    }

    public int getExpressStar() {
        return expressStar;
    }

    public void setExpressStar(int expressStar) {
        this.expressStar = expressStar;
    }

    public List<CommodityEvaluateAttachment> getCommodityEvaluateAttachments() {
        return commodityEvaluateAttachments;
    }

    public void setCommodityEvaluateAttachments(List<CommodityEvaluateAttachment> commodityEvaluateAttachments) {
        this.commodityEvaluateAttachments = commodityEvaluateAttachments;
    }
}
