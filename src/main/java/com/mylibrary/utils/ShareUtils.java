/*
 * Builds a chooser for sharing plain text.
 */
package com.mylibrary.utils;

import android.content.Intent;

public class ShareUtils {
    public static Intent getShareTextIntent(String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        // NEW_TASK lets a non-Activity context start the chooser.
        return Intent.createChooser(intent, "").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
