/*
 * Styles the status bar in one of two ways. immersive lets the layout run under a transparent bar;
 * setColor paints the bar a solid colour darkened by an alpha. getStatusBarHeight gives the
 * system's bar height.
 */
package com.yh.sharecircle.widget.statusBar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

/** The status bar: drawn over, or coloured. */
public class StatusBarUtil {
    public static void immersive(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Window.setStatusBarColor exists from API level 21.
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is missing, and this method then returns 0
        // too.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The colour with alpha (0-255) laid over it. */
    public static void setColor(Activity activity, int color, int alpha) {
        // Each channel is scaled toward black: alpha 51 gives a factor of 0.8, so a red of 200
        // becomes 160. Alpha 0 keeps the colour.
        float a = 1 - alpha / 255f;
        int c = Color.argb(255, (int) (Color.red(color) * a), (int) (Color.green(color) * a), (int) (Color.blue(color) * a));
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(c);
    }
}
