/*
 * Reads and writes booleans in the private "settings" preferences file through one shared
 * instance.
 */
package com.mylibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's own preferences file. */
public class SharedPreferencesUtil {
    private static final SharedPreferencesUtil instance = new SharedPreferencesUtil();

    public static SharedPreferencesUtil getInstance() {
        return instance;
    }

    private static SharedPreferences prefs() {
        // Looked up on every call through AppUtils' context, so AppUtils.init must have run first.
        return AppUtils.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background.
        prefs().edit().putBoolean(key, value).apply();
    }
}
