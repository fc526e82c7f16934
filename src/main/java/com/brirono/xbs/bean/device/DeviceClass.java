/*
 * A device classification whose classify text has a getter but no setter.
 */
package com.brirono.xbs.bean.device;

import com.brirono.xbs.bean.BaseBean;

public class DeviceClass extends BaseBean {

    private String classify;

    public String getClassify() {
        return classify;
    }
}
