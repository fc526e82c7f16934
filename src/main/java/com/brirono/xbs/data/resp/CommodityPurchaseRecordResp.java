/*
 * Adds a list of CommodityPurchaseRecord entries to BaseResp, while CommodityPurchaseRecordResp2
 * holds a single record; this list starts null.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.shop.CommodityPurchaseRecord;

import java.util.List;

public class CommodityPurchaseRecordResp extends BaseResp {
    private List<CommodityPurchaseRecord> data;

    public List<CommodityPurchaseRecord> getData() {
        return data;
    }

    public void setData(List<CommodityPurchaseRecord> data) {
        this.data = data;
    }
}
