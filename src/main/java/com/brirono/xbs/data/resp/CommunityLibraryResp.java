/*
 * Extends BaseResp with a list of CommunityLibrary entries, whereas CommunityLibraryResp2 carries
 * one; this list starts null.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.zone.CommunityLibrary;

import java.util.List;

public class CommunityLibraryResp extends BaseResp {
    private List<CommunityLibrary> data;

    public List<CommunityLibrary> getData() {
        return data;
    }

    public void setData(List<CommunityLibrary> data) {
        this.data = data;
    }
}
