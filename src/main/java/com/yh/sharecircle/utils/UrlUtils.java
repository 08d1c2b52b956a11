package com.yh.sharecircle.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Makes the web addresses in a text clickable. */
public class UrlUtils {
    private static final Pattern URL = Pattern.compile("[a-zA-Z]+://[^\\s]*");

    public static SpannableStringBuilder formatUrlString(String content) {
        SpannableStringBuilder sp = new SpannableStringBuilder(content);
        Matcher m = URL.matcher(content);
        while (m.find()) {
            // The matched text itself is the link target, and SPAN_EXCLUSIVE_EXCLUSIVE keeps text
            // inserted at either edge out of the link.
            sp.setSpan(new URLSpan(m.group()), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sp;
    }
}
