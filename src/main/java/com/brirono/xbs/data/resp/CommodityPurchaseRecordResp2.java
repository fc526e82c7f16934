/*
 * Extends BaseResp with exactly one CommodityPurchaseRecord payload instead of a list; it stays
 * null until setData.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.shop.CommodityPurchaseRecord;

public class CommodityPurchaseRecordResp2 extends BaseResp {
    private CommodityPurchaseRecord data;

    public CommodityPurchaseRecord getData() {
        return data;
    }

    public void setData(CommodityPurchaseRecord data) {
        this.data = data;
    }
}
