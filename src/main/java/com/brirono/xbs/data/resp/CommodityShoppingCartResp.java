/*
 * Extends BaseResp with a list of CommodityShoppingCart entries; the list is null by default and
 * setData stores the caller's reference unchanged.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.shop.CommodityShoppingCart;

import java.util.List;

public class CommodityShoppingCartResp extends BaseResp {
    private List<CommodityShoppingCart> data;

    public List<CommodityShoppingCart> getData() {
        return data;
    }

    public void setData(List<CommodityShoppingCart> data) {
        this.data = data;
    }
}
