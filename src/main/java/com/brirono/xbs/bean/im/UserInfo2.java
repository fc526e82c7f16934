/*
 * A user's code, name and photo.
 */
package com.brirono.xbs.bean.im;

import com.brirono.xbs.bean.BaseBean;

public class UserInfo2 extends BaseBean {

    private String code;
    private String name;
    private String photo;

    public UserInfo2() {
    }

    /**
     * Sets only the name; code and photo stay null.
     */
    public UserInfo2(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }
}
