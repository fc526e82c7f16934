/*
 * Extends BaseResp with one Area payload, which stays null until setData assigns it.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.address.Area;

public class AreaResp extends BaseResp {
    private Area data;

    public Area getData() {
        return data;
    }

    public void setData(Area data) {
        this.data = data;
    }
}
