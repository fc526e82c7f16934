package com.brirono.xbs.bean.im;

import com.brirono.xbs.bean.BaseBean;

/**
 * One entry of the friend list: wraps the friend's user info.
 */
public class UserInfo1 extends BaseBean {

    /**
     * This is null when the entry has no user info, so check it before reading the name or photo.
     */
    private UserInfo2 userInfo;

    public UserInfo2 getUserInfo() {
        return userInfo;
    }
}
