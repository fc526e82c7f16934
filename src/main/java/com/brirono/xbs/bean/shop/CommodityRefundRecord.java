/*
 * Holds one refund request: the amount as text, the reason, the product and refund statuses, the
 * requesting user, the purchase it refers to and its attachments, on top of BaseBean's fields.
 */
package com.brirono.xbs.bean.shop;

import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.user.User;

import java.util.List;

/**
 * 商品退款表
 */

public class CommodityRefundRecord extends BaseBean {

    /**
     * 退款价格
     */
    private String refundPrice;
    /**
     * 退款原因
     */
    private String refundReason;
    /**
     * 商品状态
     */
    private String commodityStatus;
    /**
     * 状态
     */
    private String status;

    /**
     * User and purchase record are held by reference; through the purchase record a caller can
     * reach the product and the price paid.
     */
    private User user;
    private CommodityPurchaseRecord commodityPurchaseRecord;
    /**
     * Each attachment can carry the id of this refund in its refundRecordId; the list is stored as
     * given.
     */
    private List<CommodityRefundAttachment> commodityRefundAttachments;

    public List<CommodityRefundAttachment> getCommodityRefundAttachments() {
        return commodityRefundAttachments;
    }

    public void setCommodityRefundAttachments(List<CommodityRefundAttachment> commodityRefundAttachments) {
        this.commodityRefundAttachments = commodityRefundAttachments;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public CommodityPurchaseRecord getCommodityPurchaseRecord() {
        return commodityPurchaseRecord;
    }

    public void setCommodityPurchaseRecord(CommodityPurchaseRecord commodityPurchaseRecord) {
        this.commodityPurchaseRecord = commodityPurchaseRecord;
    }

    /**
     * The refund amount is a String, unlike the BigDecimal buyPrice, so comparing the two needs
     * parsing first, for example new BigDecimal("20.00").
     */
    public String getRefundPrice() {
        return refundPrice;
    }

    public void setRefundPrice(String refundPrice) {
        this.refundPrice = refundPrice;
    }

    public String getRefundReason() {
        return refundReason;
    }

    public void setRefundReason(String refundReason) {
        this.refundReason = refundReason;
    }

    public String getCommodityStatus() {
        return commodityStatus;
    }

    public void setCommodityStatus(String commodityStatus) {
        this.commodityStatus = commodityStatus;
    }

    /**
     * status and commodityStatus are separate values, and nothing here keeps them in step.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
