/*
 * Holds the name and photo string of a user, read-only. EsCommunity uses this type for its
 * publishUser.
 */
package com.brirono.xbs.bean.user;

import com.brirono.xbs.bean.BaseBean;

public class EsSysUser extends BaseBean {

    private String name;
    private String photo;

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }
}
