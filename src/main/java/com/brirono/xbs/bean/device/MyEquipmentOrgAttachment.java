/*
 * A titled file reference with a type, url and document id. No field has a setter, so values are
 * filled in from outside the class.
 */
package com.brirono.xbs.bean.device;

import com.brirono.xbs.bean.BaseBean;

public class MyEquipmentOrgAttachment extends BaseBean {

    private String docId;
    private String fileType;
    private String fileUrl;
    private String title;

    public String getDocId() {
        return docId;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getTitle() {
        return title;
    }
}
