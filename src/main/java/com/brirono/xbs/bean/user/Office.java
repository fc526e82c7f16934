/*
 * Holds an office's name. The id constructor passes the id on to BaseBean, while the empty
 * constructor sets nothing.
 */
package com.brirono.xbs.bean.user;

import com.brirono.xbs.bean.BaseBean;

public class Office extends BaseBean {

    private String name;

    public Office() {
    }

    public Office(String id) {
        super(id);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
