// Stub: stands in for com.sina.weibo.sdk.WbSdk of the Weibo SDK (not served). Keeps the app's AuthInfo; nothing else.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }
}
