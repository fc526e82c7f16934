/*
 * Extends BaseResp with one PayType payload, which getData returns as null until set.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.pay.PayType;

public class PayTypeResp extends BaseResp {
    private PayType data;

    public PayType getData() {
        return data;
    }

    public void setData(PayType data) {
        this.data = data;
    }
}
