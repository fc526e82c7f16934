/*
 * Holds a sign-in result: the User, the userToken string and two flags. It does not extend
 * BaseBean, and both primitive flags read false unless set.
 */
package com.brirono.xbs.bean.user;

public class Login {

    private User user;
    private String userToken;
    private boolean addAble;
    private boolean me;

    public User getUser() {
        return user;
    }

    public String getUserToken() {
        return userToken;
    }

    public boolean isAddAble() {
        return addAble;
    }

    public boolean isMe() {
        return me;
    }
}
