/*
 * Tells whether the device runs Android 4.1 (API 16) or later.
 */
package com.mylibrary.utils;

import android.os.Build;

public class DeviceUtils {
    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
