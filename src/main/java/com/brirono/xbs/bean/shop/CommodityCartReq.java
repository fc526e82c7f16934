/*
 * Wraps a list of shopping-cart entries as a single request object; the list is stored and
 * returned as the same reference.
 */
package com.brirono.xbs.bean.shop;

import java.util.List;

/**
 * 请求获取购物车实体类
 */

public class CommodityCartReq {

    private List<CommodityShoppingCart> commodityShoppingCarts;

    public List<CommodityShoppingCart> getCommodityShoppingCarts() {
        return commodityShoppingCarts;
    }

    public void setCommodityShoppingCarts(List<CommodityShoppingCart> commodityShoppingCarts) {
        this.commodityShoppingCarts = commodityShoppingCarts;
    }
}
