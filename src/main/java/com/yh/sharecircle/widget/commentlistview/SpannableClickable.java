package com.yh.sharecircle.widget.commentlistview;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/** A clickable part of a text, in its own colour and without underline. */
public abstract class SpannableClickable extends ClickableSpan {
    private final int textColor;

    public SpannableClickable(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The base colour and underline are overridden after the super call.
        super.updateDrawState(ds);
        ds.setColor(textColor);
        ds.setUnderlineText(false);
    }
}
