/*
 * Shows or hides the soft keyboard for a given view through InputMethodManager.
 */
package com.yh.sharecircle.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** The soft keyboard. */
public class CommonUtils {
    public static void showSoftInput(Context context, View view) {
        // Focus is requested first because the keyboard is shown for the focused view.
        view.requestFocus();
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Works through the view's window token, so the view need not have focus but must be attached
     * to a window.
     */
    public static void hideSoftInput(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
