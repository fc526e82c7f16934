/*
 * Response wrapper extending BaseResp that carries a single UserExtend object as its data.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.user.UserExtend;

public class UserExtendResp extends BaseResp {
    private UserExtend data;

    public UserExtend getData() {
        return data;
    }

    public void setData(UserExtend data) {
        this.data = data;
    }
}
