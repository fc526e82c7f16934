/*
 * Response wrapper that extends BaseResp with a list of SysNews items as its data payload.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.news.SysNews;

import java.util.List;

public class SysNewsResp extends BaseResp {

    private List<SysNews> data;

    public List<SysNews> getData() {
        return data;
    }

    public void setData(List<SysNews> data) {
        this.data = data;
    }
}
