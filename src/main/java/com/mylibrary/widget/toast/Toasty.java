/*
 * Builds toasts of four kinds. Each goes through make, so each is a plain Toast.makeText with the
 * given message and duration.
 */
package com.mylibrary.widget.toast;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

/** Toasts for an error, a success, a warning and a plain note. */
public class Toasty {
    /**
     * Returns the toast unshown, so the caller must call show().
     */
    private static Toast make(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration);
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration);
    }

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration);
    }

    public static Toast normal(Context context, CharSequence message, int duration, Drawable icon) {
        return make(context, message, duration);
    }
}
