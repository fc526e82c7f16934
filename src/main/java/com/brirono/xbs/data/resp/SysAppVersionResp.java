/*
 * Extends BaseResp with a single SysAppVersion payload, null until setData is called.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.SysAppVersion;

public class SysAppVersionResp extends BaseResp {
    private SysAppVersion data;

    public SysAppVersion getData() {
        return data;
    }

    public void setData(SysAppVersion data) {
        this.data = data;
    }
}
