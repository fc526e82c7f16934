/*
 * Response wrapper extending BaseResp whose data payload is a single UserInfo2 object.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.im.UserInfo2;

public class UserInfo2Resp extends BaseResp {
    private UserInfo2 data;

    public UserInfo2 getData() {
        return data;
    }

    public void setData(UserInfo2 data) {
        this.data = data;
    }
}
