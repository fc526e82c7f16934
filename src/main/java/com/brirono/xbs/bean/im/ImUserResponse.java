/*
 * Describes a looked-up user for IM: the User record, whether it is the current user, and whether
 * it can be added.
 */
package com.brirono.xbs.bean.im;

import com.brirono.xbs.bean.user.User;

public class ImUserResponse {
    private User user;
    /**
     * Both flags are primitive booleans, so they read false when never set.
     */
    private boolean me;
    private boolean addAble;
    public boolean isMe() {
        return me;
    }
    public void setMe(boolean me) {
        this.me = me;
    }
    public boolean isAddAble() {
        return addAble;
    }
    public void setAddAble(boolean addAble) {
        this.addAble = addAble;
    }
    public User getUser() {
        return user;
    }
    public void setUser(User user) {
        this.user = user;
    }

}
