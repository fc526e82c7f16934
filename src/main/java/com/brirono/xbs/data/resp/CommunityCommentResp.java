/*
 * Adds a list of CommunityComment entries to BaseResp; with no initializer, getData yields null
 * rather than an empty list.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.zone.CommunityComment;

import java.util.List;

public class CommunityCommentResp extends BaseResp {
    private List<CommunityComment> data;

    public List<CommunityComment> getData() {
        return data;
    }

    public void setData(List<CommunityComment> data) {
        this.data = data;
    }
}
