/*
 * Response wrapper extending BaseResp that holds a single ViewCheckPhotos object, not a list, as
 * its data payload.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.screen.ViewCheckPhotos;

public class ViewCheckPhotosListResp extends BaseResp {

    private ViewCheckPhotos data;

    public ViewCheckPhotos getData() {
        return data;
    }

    public void setData(ViewCheckPhotos data) {
        this.data = data;
    }

}
