/*
 * Holds a list of CommunityQuestion items with no superclass; getData returns null until setData
 * stores a list.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.zone.CommunityQuestion;

import java.util.List;

public class CommunityQuestionResp {
    private List<CommunityQuestion> data;

    public List<CommunityQuestion> getData() {
        return data;
    }

    public void setData(List<CommunityQuestion> data) {
        this.data = data;
    }
}
