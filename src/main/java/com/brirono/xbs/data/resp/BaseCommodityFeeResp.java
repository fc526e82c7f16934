/*
 * Extends BaseResp with one BaseCommodityFee payload, null by default and replaced wholesale by
 * setData.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.shop.BaseCommodityFee;

public class BaseCommodityFeeResp extends BaseResp {
    private BaseCommodityFee data;

    public BaseCommodityFee getData() {
        return data;
    }

    public void setData(BaseCommodityFee data) {
        this.data = data;
    }
}
