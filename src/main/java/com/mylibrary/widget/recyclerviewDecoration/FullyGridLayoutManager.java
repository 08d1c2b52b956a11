package com.mylibrary.widget.recyclerviewDecoration;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/** A grid that lays out all its rows, for a list inside a scrolling view. */
public class FullyGridLayoutManager extends GridLayoutManager {
    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        // Auto-measure lets the list grow to all its rows when the outer scrolling view measures
        // it without a height limit.
        setAutoMeasureEnabled(true);
    }

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        setAutoMeasureEnabled(true);
    }

    @Override
    public boolean canScrollVertically() {
        // With vertical scrolling off, the outer scrolling view takes the drag gestures.
        return false;
    }
}
