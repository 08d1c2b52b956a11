/*
 * Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh), which Maven does not serve:
 * only the members this app calls.
 */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/** A line of text above the content while it refreshes. */
public class ClassicsHeader extends TextView implements RefreshHeader {
    /**
     * Fixed text here; ClassicsHeader's changes with the pull state.
     */
    public ClassicsHeader(Context context) {
        super(context);
        setText("正在刷新...");
        setGravity(Gravity.CENTER);
        setPadding(0, 16, 0, 16);
    }
}
