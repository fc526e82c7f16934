/*
 * Adds a list of CommunityLibraryClassify entries to BaseResp; the field starts null and setData
 * replaces it with the list passed in.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.zone.CommunityLibraryClassify;

import java.util.List;

public class CommunityLibraryClassifyResp extends BaseResp {
    private List<CommunityLibraryClassify> data;

    public List<CommunityLibraryClassify> getData() {
        return data;
    }

    public void setData(List<CommunityLibraryClassify> data) {
        this.data = data;
    }
}
