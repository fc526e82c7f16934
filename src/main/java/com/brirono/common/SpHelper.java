/*
 * Thin wrapper over one private SharedPreferences file named by FILE_NAME; every call looks the
 * file up again through the given context.
 */
package com.brirono.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file, where the signed-in account and its tokens are kept.
 */
public class SpHelper {

    public static final String FILE_NAME = "xbs_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void put(Context context, String key, String value) {
        // apply writes in the background, so put returns before the value reaches disk.
        prefs(context).edit().putString(key, value).apply();
    }

    public String getString(Context context, String key) {
        // A missing key reads as an empty string, never null.
        return prefs(context).getString(key, "");
    }

    public void clear(Context context) {
        prefs(context).edit().clear().apply();
    }
}
