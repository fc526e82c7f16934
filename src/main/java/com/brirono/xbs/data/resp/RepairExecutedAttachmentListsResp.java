/*
 * Despite its name, holds a list of FaultViewPhotos entries; it declares no superclass and the
 * list starts null.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.screen.FaultViewPhotos;

import java.util.List;

public class RepairExecutedAttachmentListsResp {
    private List<FaultViewPhotos> data;

    public List<FaultViewPhotos> getData() {
        return data;
    }

    public void setData(List<FaultViewPhotos> data) {
        this.data = data;
    }
}
