/*
 * Keeps the application context given at startup in a static field, for helpers that take no
 * Context. It also reads this package's version code and name and the screen size in pixels.
 */
package com.mylibrary.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

/** The application's context, set once at start, and facts about the app and the screen. */
public class AppUtils {
    private static Context appContext;

    /**
     * Must run before getAppContext is used, for example by NetworkUtils and
     * SharedPreferencesUtil. Storing the application context keeps no Activity alive.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Looks up this app's own package; null only when the lookup throws, which the getters turn
     * into 0 or "".
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /** Width and height of the screen in px. */
    public static int[] getScreenDispaly(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
