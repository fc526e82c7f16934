/*
 * Wraps the referred User in referee, which is exposed only through its getter.
 */
package com.brirono.xbs.bean.user;

import com.brirono.xbs.bean.BaseBean;

public class ReferrerUser extends BaseBean {

    private User referee;

    public User getReferee() {
        return referee;
    }
}
