// Stub: stands in for com.sina.weibo.sdk.api.WebpageObject of the Weibo SDK (not served). Web-page part of a share.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
    public String identify, title, description, actionUrl, defaultText;
    public Bitmap thumb;

    public void setThumbImage(Bitmap thumb) {
        this.thumb = thumb;
    }
}
