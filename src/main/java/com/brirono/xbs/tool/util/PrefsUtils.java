/*
 * Each call opens the preferences file with the stored name in private mode. Writes go through
 * apply, so they take effect in memory at once and reach disk in the background.
 */
package com.brirono.xbs.tool.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named preferences file: init(name) first, then read and write values.
 */
public class PrefsUtils {

    private String name;

    /**
     * Must run before any read or write, since name stays null until then.
     */
    public void init(String name) {
        this.name = name;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public String getString(Context context, String key) {
        // Missing keys read as an empty string, false and 0 from the three getters, so an absent
        // value cannot be told apart from a stored default.
        return prefs(context).getString(key, "");
    }

    public void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0);
    }
}
