/*
 * Extends the RongCloud UserInfo model with an extra imNo string kept beside the id, name and
 * portrait URI.
 */
package com.brirono.xbs.bean.im;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.model.UserInfo;

public class ImUserInfo extends UserInfo {
    private String imNo;
    /**
     * Builds the base fields from a Parcel through the superclass. imNo is not read here and stays
     * null.
     */
    public ImUserInfo(Parcel in) {
        super(in);
    }
    public ImUserInfo(String id, String userName, Uri portraitUri, String imNo) {
        super(id, userName, portraitUri);
        this.imNo = imNo;
    }

    public String getImNo() {
        return imNo;
    }

    public void setImNo(String imNo) {
        this.imNo = imNo;
    }

}
