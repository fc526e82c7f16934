/*
 * A category of equipment. The id constructor makes a reference by id and leaves classify null.
 */
package com.brirono.xbs.bean.device;

import com.brirono.xbs.bean.BaseBean;

public class MyEquipmentClassify extends BaseBean {

    private String classify;

    public MyEquipmentClassify() {
    }

    public MyEquipmentClassify(String id) {
        super(id);
    }

    public String getClassify() {
        return classify;
    }
}
