// Stub: stands in for com.sina.weibo.sdk.share.WbShareCallback of the Weibo SDK (not served). Share result callback.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
