/*
 * Extends BaseResp with a single CommunityCollect payload, which getData returns as null until it
 * is set.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.zone.CommunityCollect;

public class CommunityCollectResp extends BaseResp {
    private CommunityCollect data;

    public CommunityCollect getData() {
        return data;
    }

    public void setData(CommunityCollect data) {
        this.data = data;
    }
}
