/*
 * One named classification; classifyName has a getter but no setter in this class.
 */
package com.brirono.xbs.bean.device;

import com.brirono.xbs.bean.BaseBean;

public class MyEquipmentOrgAttachmentClassify extends BaseBean {

    private String classifyName;

    public String getClassifyName() {
        return classifyName;
    }
}
