/*
 * Wraps a list of shopping cart entries as a single request value; the list starts null and the
 * setter keeps the caller's reference rather than copying it.
 */
package com.brirono.xbs.data.req;

import com.brirono.xbs.bean.shop.CommodityShoppingCart;

import java.util.List;

public class CommodityCartReq {
    private List<CommodityShoppingCart> commodityShoppingCarts;

    public List<CommodityShoppingCart> getCommodityShoppingCarts() {
        return commodityShoppingCarts;
    }

    public void setCommodityShoppingCarts(List<CommodityShoppingCart> commodityShoppingCarts) {
        this.commodityShoppingCarts = commodityShoppingCarts;
    }
}
