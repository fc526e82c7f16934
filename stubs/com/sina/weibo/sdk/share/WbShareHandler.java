// Stub: stands in for com.sina.weibo.sdk.share.WbShareHandler of the Weibo SDK (not served).
// Share stand-in: Weibo counts as not installed, so registerApp() is false and shareMessage() answers
// onWbShareCancel() on the activity (when it is a WbShareCallback); no Weibo result reaches doResultIntent.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return false;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (activity instanceof WbShareCallback) ((WbShareCallback) activity).onWbShareCancel();
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
    }
}
