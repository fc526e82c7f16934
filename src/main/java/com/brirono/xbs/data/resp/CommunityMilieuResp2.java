/*
 * Holds a single CommunityMilieu with no superclass; the field stays null until setData assigns
 * it.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.zone.CommunityMilieu;

public class CommunityMilieuResp2 {
    private CommunityMilieu data;

    public CommunityMilieu getData() {
        return data;
    }

    public void setData(CommunityMilieu data) {
        this.data = data;
    }
}
