// Stub: stands in for com.tencent.tauth.Tencent of the QQ open SDK (not served).
// Sign-in/share stand-in: QQ counts as not installed, so login and share answer IUiListener.onCancel()
// at once and no QQ result ever comes back to handleResultData/onActivityResultData. A token set by
// the app is kept and checked by isSessionValid().
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    private String accessToken, openId;
    private long expiresAt;

    public static Tencent createInstance(String appId, Context context) {
        // Returns a new instance on each call and ignores appId and context; the QQ SDK reuses one
        // shared instance per app id, so a token set earlier stays on it there.
        return new Tencent();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onCancel();
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onCancel();
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        listener.onCancel();
    }

    /** expiresIn: seconds from now, as text. */
    public void setAccessToken(String token, String expiresIn) {
        accessToken = token;
        expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
