/*
 * Extends BaseResp with a list of EsCommodityInfo items; getData returns null, not an empty list,
 * before setData.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.shop.EsCommodityInfo;

import java.util.List;

public class CommodityInfoResp3 extends BaseResp {
    private List<EsCommodityInfo> data;

    public List<EsCommodityInfo> getData() {
        return data;
    }

    public void setData(List<EsCommodityInfo> data) {
        this.data = data;
    }
}
