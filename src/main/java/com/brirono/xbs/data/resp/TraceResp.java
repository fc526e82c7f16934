/*
 * data has a setter as well, so a caller can build this answer by hand; it is null until set.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.address.Trace;

import java.util.List;

/**
 * Answer of the parcel-tracking request: data is the list of tracking steps.
 */
public class TraceResp extends BaseResp {
    private List<Trace> data;

    public List<Trace> getData() {
        return data;
    }

    public void setData(List<Trace> data) {
        this.data = data;
    }
}
