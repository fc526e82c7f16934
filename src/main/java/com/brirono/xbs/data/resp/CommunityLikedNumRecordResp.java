/*
 * Holds one CommunityLikedNumRecord as its only state, declares no superclass, and returns null
 * from getData until set.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.zone.CommunityLikedNumRecord;

public class CommunityLikedNumRecordResp {
    private CommunityLikedNumRecord data;

    public CommunityLikedNumRecord getData() {
        return data;
    }

    public void setData(CommunityLikedNumRecord data) {
        this.data = data;
    }
}
