/*
 * A user with a friend list of UserInfo1 entries; the id constructor leaves that list null.
 */
package com.brirono.xbs.bean.im;

import com.brirono.xbs.bean.BaseBean;
import java.util.List;

public class ImUser extends BaseBean {

    private List<UserInfo1> friends;

    public ImUser() {
    }

    public ImUser(String id) {
        super(id);
    }

    public List<UserInfo1> getFriends() {
        return friends;
    }
}
