/*
 * data is typed as the plain BaseBean and has both a getter and a setter, unlike most of the other
 * answers here.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.BaseBean;

/**
 * Answer of the order-id requests: data carries the id of the order to fill in and whether it is a
 * new record.
 */
public class OrderIdResp extends BaseResp {
    private BaseBean data;

    public BaseBean getData() {
        return data;
    }

    public void setData(BaseBean data) {
        this.data = data;
    }
}
