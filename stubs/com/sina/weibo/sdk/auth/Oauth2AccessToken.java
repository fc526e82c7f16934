// Stub: stands in for com.sina.weibo.sdk.auth.Oauth2AccessToken of the Weibo SDK (not served).
// A Weibo token with its expiry time (ms since epoch); valid while non-empty and not expired.
package com.sina.weibo.sdk.auth;

import android.text.TextUtils;

public class Oauth2AccessToken {
    private final String token;
    final long expiresTime;

    Oauth2AccessToken(String token, long expiresTime) {
        this.token = token;
        this.expiresTime = expiresTime;
    }

    public String getToken() {
        return token;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
    }
}
