// Stub: stands in for com.sina.weibo.sdk.auth.AccessTokenKeeper of the Weibo SDK (not served).
// Saves and reads the Weibo token in SharedPreferences.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;

public class AccessTokenKeeper {
    private static final String PREFS = "weibo_access_token";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        prefs(context).edit().putString("token", token.getToken()).putLong("expires", token.expiresTime).apply();
    }

    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences p = prefs(context);
        return new Oauth2AccessToken(p.getString("token", ""), p.getLong("expires", 0));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
