/*
 * Carries a fee breakdown under an id: postage, order amount and a total, each a BigDecimal read
 * and written through plain accessors.
 */
package com.brirono.xbs.bean.shop;

import java.math.BigDecimal;

/**
 * 商品运费价格基本类
 */

public class BaseCommodityFee  {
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
     * The total is set on its own; nothing here adds postageFee and orderFee, so callers must keep
     * the three values consistent.
     */
    private BigDecimal totalFee;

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
}
