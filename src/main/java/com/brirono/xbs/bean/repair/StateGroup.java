/*
 * A name paired with one codes string, which nothing here splits or parses.
 */
package com.brirono.xbs.bean.repair;

public class StateGroup {

    private String codes;
    private String name;

    public String getCodes() {
        return codes;
    }

    public String getName() {
        return name;
    }
}
