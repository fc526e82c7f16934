/*
 * Extends BaseBean rather than BaseResp and adds a list of CommunityLabel entries, null until
 * setData stores a reference.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.zone.CommunityLabel;

import java.util.List;

public class CommunityLabelResp extends BaseBean {
    private List<CommunityLabel> data;

    public List<CommunityLabel> getData() {
        return data;
    }

    public void setData(List<CommunityLabel> data) {
        this.data = data;
    }
}
