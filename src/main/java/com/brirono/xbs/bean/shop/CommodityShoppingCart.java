/*
 * Represents one shopping-cart entry: the product, chosen options and quantity for a user, plus
 * fee fields and a list of cart ids, on top of BaseBean's fields.
 */
package com.brirono.xbs.bean.shop;

import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.user.User;

import java.math.BigDecimal;
import java.util.List;

/**
 * 商品购物车
 */

public class CommodityShoppingCart extends BaseBean {

    /**
     * 产品总运费
     */
    private BigDecimal postageFee;
    /**
     * 产品总额
     */
    private BigDecimal orderFee;
    /**
     * The total is stored on its own and is never derived here from postageFee and orderFee.
     */
    private BigDecimal totalFee;
    /**
     * Stored as the caller's list reference, not copied.
     */
    private List<String> commodityCartIds;

    private User user;
    private CommodityInfo commodity;
    /**
     * 购买参数 {'颜色':'白色','尺码':'M'}
     */
    private String purchaseParameters;
    /**
     * 购买数量
     */
    private Integer purchaseAmount;

    /**
     * Leaves every field declared here null.
     */
    public CommodityShoppingCart() {
    }

    /**
     * Builds an entry from an id and a quantity, for example ("c1", 2); product, user, options and
     * fees stay null.
     */
    public CommodityShoppingCart(String id, Integer purchaseAmount) {
        super(id);
        this.purchaseAmount = purchaseAmount;
    }

    /**
     * Sets only the id; purchaseAmount stays null, unlike in the two-argument form.
     */
    public CommodityShoppingCart(String id) {
        super(id);
    }

    public BigDecimal getOrderFee() {
        return orderFee;
    }

    public void setOrderFee(BigDecimal orderFee) {
        this.orderFee = orderFee;
    }

    public BigDecimal getPostageFee() {
        return postageFee;
    }

    public void setPostageFee(BigDecimal postageFee) {
        this.postageFee = postageFee;
    }

    public BigDecimal getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(BigDecimal totalFee) {
        this.totalFee = totalFee;
    }

    public List<String> getCommodityCartIds() {
        return commodityCartIds;
    }

    public void setCommodityCartIds(List<String> commodityCartIds) {
        this.commodityCartIds = commodityCartIds;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public CommodityInfo getCommodity() {
        return commodity;
    }

    public void setCommodity(CommodityInfo commodity) {
        this.commodity = commodity;
    }

    public String getPurchaseParameters() {
        return purchaseParameters;
    }

    public void setPurchaseParameters(String purchaseParameters) {
        this.purchaseParameters = purchaseParameters;
    }

    /**
     * A boxed Integer, so null when unset; no check rejects zero or negative amounts.
     */
    public Integer getPurchaseAmount() {
        return purchaseAmount;
    }

    public void setPurchaseAmount(Integer purchaseAmount) {
        this.purchaseAmount = purchaseAmount;
    }
}
