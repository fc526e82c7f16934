/*
 * Holds the app id, merchant id, nonce string, package value, prepay id, signature and timestamp
 * as strings with getters only.
 */
package com.brirono.xbs.bean.pay;

import com.brirono.xbs.bean.BaseBean;

public class WxPay extends BaseBean {

    private String appId;
    private String mchId;
    private String nonceStr;
    private String packageValue;
    private String prepayId;
    private String sign;
    /**
     * timestamp is kept as a string, so it reaches the caller exactly as stored, with no numeric
     * conversion.
     */
    private String timestamp;

    public String getAppId() {
        return appId;
    }

    public String getMchId() {
        return mchId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
