/*
 * Adds a list of CommodityMinorCategory entries to BaseResp; the field has no initializer, so
 * callers iterating getData must handle null.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.shop.CommodityMinorCategory;

import java.util.List;

public class CommodityMinorCategoryResp extends BaseResp {
    private List<CommodityMinorCategory> data;

    public List<CommodityMinorCategory> getData() {
        return data;
    }

    public void setData(List<CommodityMinorCategory> data) {
        this.data = data;
    }
}
