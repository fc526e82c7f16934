/*
 * Response wrapper extending BaseResp that carries one WxPay object as its data payload.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.pay.WxPay;

/**
 * 微信支付
 */
public class WxPayResp extends BaseResp {

   private WxPay data;

    public WxPay getData() {
        return data;
    }

    public void setData(WxPay data) {
        this.data = data;
    }
}
