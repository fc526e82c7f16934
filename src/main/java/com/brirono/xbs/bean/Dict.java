/*
 * A label and value pair; no code here assigns either one, so both hold only what is filled in
 * from outside the class.
 */
package com.brirono.xbs.bean;

public class Dict extends BaseBean {

    private String label;
    private String value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
