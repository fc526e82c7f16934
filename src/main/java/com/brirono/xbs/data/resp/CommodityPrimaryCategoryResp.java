/*
 * Extends BaseResp with a list of CommodityPrimaryCategory entries, null until setData assigns a
 * list, whose reference is kept as passed.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.shop.CommodityPrimaryCategory;

import java.util.List;

public class CommodityPrimaryCategoryResp extends BaseResp {
    private List<CommodityPrimaryCategory> data;

    public List<CommodityPrimaryCategory> getData() {
        return data;
    }

    public void setData(List<CommodityPrimaryCategory> data) {
        this.data = data;
    }
}
