/*
 * Handles touches on a spannable text. On press it finds the ClickableSpan under the finger and
 * shades that span's range, or shades the whole view when no span is hit. On release or cancel it
 * clears the shading, and on release it clicks the span found at press. The span and highlight
 * stay in fields between the down and up events, so each instance follows one gesture at a time.
 */
package com.yh.sharecircle.widget.commentlistview;

import android.graphics.Color;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Clicks the span under a tap, shading it while pressed; isPassToTv() tells whether the last
 * touch missed every span, so that the text view's own click may run.
 */
public class CircleMovementMethod extends BaseMovementMethod {
    private final int clickableSpanBgColor;
    private final int textViewBgColor;
    private BackgroundColorSpan pressed;
    private ClickableSpan span;
    private boolean passToTv = true;

    public CircleMovementMethod(int clickableSpanBgColor, int textViewBgColor) {
        this.clickableSpanBgColor = clickableSpanBgColor;
        this.textViewBgColor = textViewBgColor;
    }

    public boolean isPassToTv() {
        return passToTv;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            Layout layout = widget.getLayout();
            // Touch coordinates become text coordinates by removing padding and adding scroll: a
            // tap at x 50 with 10 px left padding and no scroll lands at x 40.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);
            span = spans.length > 0 ? spans[0] : null;
            passToTv = span == null;
            if (span != null) {
                pressed = new BackgroundColorSpan(clickableSpanBgColor);
                buffer.setSpan(pressed, buffer.getSpanStart(span), buffer.getSpanEnd(span), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                widget.setBackgroundColor(textViewBgColor);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (pressed != null) buffer.removeSpan(pressed);
            pressed = null;
            // The background returns to transparent, whatever it was before the press.
            widget.setBackgroundColor(Color.TRANSPARENT);
            Selection.removeSelection(buffer);
            if (action == MotionEvent.ACTION_UP && span != null) span.onClick(widget);
            span = null;
        }
        // True only when a span was hit, which keeps the event from the TextView's own click.
        // Other actions, such as moves, repeat the result of the last press.
        return !passToTv;
    }
}
