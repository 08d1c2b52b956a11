/*
 * Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh), which Maven does not serve:
 * only the members this app calls.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.ViewGroup;

/** What a refresh or load-more listener is handed. */
public interface RefreshLayout {
    ViewGroup getLayout();

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadmore();

    RefreshLayout setLoadmoreFinished(boolean finished);
}
