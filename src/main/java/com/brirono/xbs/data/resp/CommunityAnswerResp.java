/*
 * Holds a list of CommunityAnswer items as its only state; it declares no superclass and the list
 * starts null.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.zone.CommunityAnswer;

import java.util.List;

public class CommunityAnswerResp {
    private List<CommunityAnswer> data;

    public List<CommunityAnswer> getData() {
        return data;
    }

    public void setData(List<CommunityAnswer> data) {
        this.data = data;
    }
}
