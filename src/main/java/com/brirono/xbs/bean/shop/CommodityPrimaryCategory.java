/*
 * Holds a top-level product category with its name and the CommodityMinorCategory entries beneath
 * it. The getter returns the held list, so changes made to it affect this object.
 */
package com.brirono.xbs.bean.shop;

import com.brirono.xbs.bean.BaseBean;
import java.util.List;

public class CommodityPrimaryCategory extends BaseBean {

    private List<CommodityMinorCategory> commodityMinorCategoryList;
    private String name;

    public List<CommodityMinorCategory> getCommodityMinorCategoryList() {
        return commodityMinorCategoryList;
    }

    public String getName() {
        return name;
    }
}
