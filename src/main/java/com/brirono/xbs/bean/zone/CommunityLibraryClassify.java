/*
 * Bean for a named category linked to an optional parent of the same type; parent stays null until
 * setParent is called, and name has no setter here.
 */
package com.brirono.xbs.bean.zone;

import com.brirono.xbs.bean.BaseBean;

public class CommunityLibraryClassify extends BaseBean {

    private String name;
    private CommunityLibraryClassify parent;

    public String getName() {
        return name;
    }

    public void setParent(CommunityLibraryClassify parent) {
        this.parent = parent;
    }
}
