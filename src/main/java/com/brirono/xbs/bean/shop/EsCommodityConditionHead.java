/*
 * Names a group of EsCommodityCondition entries and holds them in a list. EsCommodityInfo carries
 * a list of these groups next to its search text.
 */
package com.brirono.xbs.bean.shop;

import com.brirono.xbs.bean.BaseBean;
import java.util.ArrayList;

public class EsCommodityConditionHead extends BaseBean {

    /**
     * Typed as ArrayList rather than List, so the setter accepts only an ArrayList. The list is
     * stored and returned by reference, without a copy.
     */
    private ArrayList<EsCommodityCondition> commodityConditions;
    private String name;

    public ArrayList<EsCommodityCondition> getCommodityConditions() {
        return commodityConditions;
    }

    public void setCommodityConditions(ArrayList<EsCommodityCondition> commodityConditions) {
        this.commodityConditions = commodityConditions;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
