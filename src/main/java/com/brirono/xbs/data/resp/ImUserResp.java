/*
 * Extends BaseResp with one ImUser payload, null until setData stores it.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.im.ImUser;

public class ImUserResp extends BaseResp {
    private ImUser data;

    public ImUser getData() {
        return data;
    }

    public void setData(ImUser data) {
        this.data = data;
    }
}
