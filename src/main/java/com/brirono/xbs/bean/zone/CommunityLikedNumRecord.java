/*
 * Bean pairing a milieuId string with a User; both are set through setters and never read back by
 * this class.
 */
package com.brirono.xbs.bean.zone;

import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.user.User;

public class CommunityLikedNumRecord extends BaseBean {

    private String milieuId;
    private User user;

    public void setMilieuId(String milieuId) {
        this.milieuId = milieuId;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
