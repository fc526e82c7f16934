/*
 * A named area keyed by the id held in BaseBean. The id constructor builds a reference from the id
 * alone and leaves name null.
 */
package com.brirono.xbs.bean.address;

import com.brirono.xbs.bean.BaseBean;

public class Area extends BaseBean {

    private String name;

    public Area() {
    }

    public Area(String id) {
        super(id);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
