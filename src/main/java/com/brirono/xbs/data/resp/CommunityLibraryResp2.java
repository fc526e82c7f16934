/*
 * Extends BaseResp with a single CommunityLibrary payload, null until setData is called with one.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.zone.CommunityLibrary;

public class CommunityLibraryResp2 extends BaseResp {
    private CommunityLibrary data;

    public CommunityLibrary getData() {
        return data;
    }

    public void setData(CommunityLibrary data) {
        this.data = data;
    }
}
