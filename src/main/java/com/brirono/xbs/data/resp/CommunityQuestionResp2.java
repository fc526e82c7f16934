/*
 * Extends BaseResp with a single CommunityQuestion payload, null by default until setData assigns
 * one.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.zone.CommunityQuestion;

public class CommunityQuestionResp2 extends BaseResp {
    private CommunityQuestion data;

    public CommunityQuestion getData() {
        return data;
    }

    public void setData(CommunityQuestion data) {
        this.data = data;
    }
}
