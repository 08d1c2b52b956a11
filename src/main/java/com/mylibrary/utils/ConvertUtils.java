package com.mylibrary.utils;

import android.content.Context;

import java.util.Locale;

/** Units: dp to px, and byte counts as text. */
public class ConvertUtils {
    public static int dp2px(Context context, float dp) {
        // The +0.5 rounds to the nearest pixel. For example, 3dp at density 1.5 gives 4.5+0.5, so
        // 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Two decimals and a unit, e.g. "0.00B", "1.50MB". */
    public static String byte2FitSize(long byteNum) {
        // Negative input returns this text, not a size.
        if (byteNum < 0) return "shouldn't be less than zero!";
        if (byteNum < 1024) return String.format(Locale.getDefault(), "%.2fB", (double) byteNum);
        // For example, 1536 gives "1.50KB". The decimal mark follows the device locale.
        if (byteNum < 1048576) return String.format(Locale.getDefault(), "%.2fKB", byteNum / 1024d);
        if (byteNum < 1073741824) return String.format(Locale.getDefault(), "%.2fMB", byteNum / 1048576d);
        return String.format(Locale.getDefault(), "%.2fGB", byteNum / 1073741824d);
    }
}
