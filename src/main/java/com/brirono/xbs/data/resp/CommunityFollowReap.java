/*
 * Extends BaseResp with one CommunityFollow payload that remains null until setData assigns it.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.zone.CommunityFollow;

public class CommunityFollowReap extends BaseResp {
    private CommunityFollow data;

    public CommunityFollow getData() {
        return data;
    }

    public void setData(CommunityFollow data) {
        this.data = data;
    }
}
