/*
 * data has a getter but no setter in this class.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.user.Login;

/**
 * BaseResp with a user and how the signed-in user relates to it (Login).
 */
public class LoginResp extends BaseResp {
    private Login data;

    public Login getData() {
        return data;
    }
}
