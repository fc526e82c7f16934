// Stub: stands in for com.sina.weibo.sdk.auth.sso.SsoHandler of the Weibo SDK (not served).
// Sign-in stand-in: Weibo counts as not installed, so authorize() answers WbAuthListener.cancel() at once
// and no Weibo result ever reaches authorizeCallBack.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbAuthListener;

public class SsoHandler {
    public SsoHandler(Activity activity) {
    }

    public void authorize(WbAuthListener listener) {
        listener.cancel();
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
