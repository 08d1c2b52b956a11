/*
 * Shows a text cut to six lines while collapsed and in full while expanded, with a toggle view
 * under it whose label follows the state. The one-argument setText always starts collapsed and
 * records nothing. The three-argument setText reads and writes the state in a caller's
 * SparseBooleanArray under a position key, so a reused list row gets back the state its item had.
 * Each change runs update(), which sets the line limit at once but decides whether the toggle
 * shows only after the text is laid out.
 */
package com.yh.sharecircle.widget.ExpandableTextView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A text that shows its first lines, with "全文"/"收起" to open or close the rest. */
public class ExpandableTextView extends LinearLayout {
    private static final int MAX_COLLAPSED_LINES = 6;
    private final TextView text;
    private final TextView toggle;
    private boolean collapsed = true;
    /**
     * Null after the one-argument setText, so toggling still flips the state but stores it
     * nowhere.
     */
    private SparseBooleanArray collapsedStatus;
    private int position;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        text = new TextView(context);
        text.setTextColor(0xFF333333);
        toggle = new TextView(context);
        toggle.setTextColor(0xFF8290AF);
        toggle.setPadding(0, 4, 0, 4);
        addView(text);
        addView(toggle);
        toggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collapsed = !collapsed;
                if (collapsedStatus != null) collapsedStatus.put(position, collapsed);
                update();
            }
        });
    }

    public void setText(CharSequence content) {
        collapsedStatus = null;
        collapsed = true;
        text.setText(content);
        update();
    }

    public void setText(CharSequence content, SparseBooleanArray collapsedStatus, int position) {
        this.collapsedStatus = collapsedStatus;
        this.position = position;
        // An item that was never toggled reads as collapsed through the default true.
        collapsed = collapsedStatus.get(position, true);
        text.setText(content);
        update();
    }

    public CharSequence getText() {
        return text.getText();
    }

    private void update() {
        text.setMaxLines(collapsed ? MAX_COLLAPSED_LINES : Integer.MAX_VALUE);
        // Line count and ellipsis are known only after layout, so this check waits for a posted
        // run.
        text.post(new Runnable() {
            @Override
            public void run() {
                // The toggle shows when there are more than six lines or the last laid-out line
                // was ellipsized. It also shows while expanded, so an expanded text can always be
                // closed again.
                boolean longText = text.getLineCount() > MAX_COLLAPSED_LINES
                        || (text.getLayout() != null && text.getLayout().getEllipsisCount(text.getLineCount() - 1) > 0)
                        || !collapsed;
                // Empty text never shows a toggle.
                toggle.setVisibility(longText && text.getText().length() > 0 ? VISIBLE : GONE);
                toggle.setText(collapsed ? "全文" : "收起");
            }
        });
        toggle.setText(collapsed ? "全文" : "收起");
    }
}
