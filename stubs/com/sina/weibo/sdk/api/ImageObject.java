// Stub: stands in for com.sina.weibo.sdk.api.ImageObject of the Weibo SDK (not served). Image part of a share.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public Bitmap bitmap;

    public void setImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
