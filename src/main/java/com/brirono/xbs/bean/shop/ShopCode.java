/*
 * Holds one label and value pair, both read-only. Nothing ties the label to the value.
 */
package com.brirono.xbs.bean.shop;

import com.brirono.xbs.bean.BaseBean;

public class ShopCode extends BaseBean {

    private String label;
    private String value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
