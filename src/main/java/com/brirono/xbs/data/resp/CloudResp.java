/*
 * Extends BaseResp with a single CloudBucket payload that is null until setData runs.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.CloudBucket;

public class CloudResp extends BaseResp {
    private CloudBucket data;

    public CloudBucket getData() {
        return data;
    }

    public void setData(CloudBucket data) {
        this.data = data;
    }
}
