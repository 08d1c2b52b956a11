package com.mylibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's own preferences file. */
public class SharedPreferencesUtil {
    private static SharedPreferencesUtil instance;
    private final SharedPreferences prefs;

    private SharedPreferencesUtil() {
        prefs = AppUtils.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferencesUtil getInstance() {
        if (instance == null) instance = new SharedPreferencesUtil();
        return instance;
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
