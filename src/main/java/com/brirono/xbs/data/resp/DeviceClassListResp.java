/*
 * Holds a list of DeviceClass entries that starts as an empty ArrayList, so getData is non-null
 * unless setData(null) is called.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.device.DeviceClass;

import java.util.ArrayList;
import java.util.List;

public class DeviceClassListResp {
    private List<DeviceClass> data = new ArrayList<>();

    public List<DeviceClass> getData() {
        return data;
    }

    public void setData(List<DeviceClass> data) {
        this.data = data;
    }
}
