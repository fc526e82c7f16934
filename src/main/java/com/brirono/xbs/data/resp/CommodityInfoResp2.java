/*
 * Extends BaseResp with a single CommodityInfo payload, left null until setData stores one.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.shop.CommodityInfo;

public class CommodityInfoResp2 extends BaseResp {
    private CommodityInfo data;

    public CommodityInfo getData() {
        return data;
    }

    public void setData(CommodityInfo data) {
        this.data = data;
    }
}
