/*
 * Carries a payment record for a purchase: an id, postage fee, order amount, total and a record
 * code, with plain accessors and no calculation.
 */
package com.brirono.xbs.bean.shop;

import java.math.BigDecimal;

/**
 * 商品购买支付记录
 */

public class CommodityPayRecord {
    private String id;
    /**
     * 产品总运费
     */
    private BigDecimal postageFee;
    /**
     * 产品总额
     */
    private BigDecimal orderFee;
    /**
     * The total is stored on its own: setting postage 10.00 and order 90.00 does not make it
     * 100.00; the caller has to set it.
     */
    private BigDecimal totalFee;

    /**
     * The fee fields of BaseCommodityFee are declared again here rather than inherited, with this
     * record code added.
     */
    private String payRecordCode;
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public BigDecimal getPostageFee() {
        return postageFee;
    }

    public void setPostageFee(BigDecimal postageFee) {
        this.postageFee = postageFee;
    }

    public BigDecimal getOrderFee() {
        return orderFee;
    }

    public void setOrderFee(BigDecimal orderFee) {
        this.orderFee = orderFee;
    }

    public BigDecimal getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(BigDecimal totalFee) {
        this.totalFee = totalFee;
    }

    public String getPayRecordCode() {
        return payRecordCode;
    }

    public void setPayRecordCode(String payRecordCode) {
        this.payRecordCode = payRecordCode;
    }
}
