/*
 * Holds a single RepairExecutedAttachments object with no superclass; the field stays null until
 * setData assigns it.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.repair.RepairExecutedAttachments;

public class RepairExecutedAttachmentsResp {
    private RepairExecutedAttachments data;

    public RepairExecutedAttachments getData() {
        return data;
    }

    public void setData(RepairExecutedAttachments data) {
        this.data = data;
    }
}
