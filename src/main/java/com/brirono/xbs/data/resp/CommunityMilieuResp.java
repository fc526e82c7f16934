/*
 * Extends BaseBean and adds a list of CommunityMilieu entries; the list has no initializer, so
 * getData returns null before setData.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.zone.CommunityMilieu;

import java.util.List;

public class CommunityMilieuResp extends BaseBean {
    private List<CommunityMilieu> data;

    public List<CommunityMilieu> getData() {
        return data;
    }

    public void setData(List<CommunityMilieu> data) {
        this.data = data;
    }
}
