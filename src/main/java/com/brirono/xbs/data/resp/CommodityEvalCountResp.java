/*
 * Adds one CommodityEvalCountBean payload to BaseResp; no default is set, so getData may return
 * null.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.shop.CommodityEvalCountBean;

public class CommodityEvalCountResp extends BaseResp {
    private CommodityEvalCountBean data;

    public CommodityEvalCountBean getData() {
        return data;
    }

    public void setData(CommodityEvalCountBean data) {
        this.data = data;
    }
}
