/*
 * Holds a second-level product category: its name and the metadata of its image file. Both are
 * read-only and may be null.
 */
package com.brirono.xbs.bean.shop;

import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.SysFileMeta;

public class CommodityMinorCategory extends BaseBean {

    private SysFileMeta img;
    private String name;

    public SysFileMeta getImg() {
        return img;
    }

    public String getName() {
        return name;
    }
}
