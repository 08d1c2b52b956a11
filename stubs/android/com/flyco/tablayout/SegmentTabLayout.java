/*
 * Stand-in for FlycoTabLayout (com.flyco.tablayout), which Maven does not serve with the support
 * library: only the members this app calls.
 */
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

/** A row of segments, the first selected at the start; a tap selects another or reselects. */
public class SegmentTabLayout extends FrameLayout {
    private final LinearLayout segments;
    private OnTabSelectListener listener;
    private int current;

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        segments = new LinearLayout(context);
        addView(segments, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTabData(String[] titles) {
        segments.removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index == current) {
                        if (listener != null) listener.onTabReselect(index);
                    } else {
                        current = index;
                        update();
                        if (listener != null) listener.onTabSelect(index);
                    }
                }
            });
            segments.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        current = 0;
        update();
    }

    private void update() {
        for (int i = 0; i < segments.getChildCount(); i++) {
            TextView tab = (TextView) segments.getChildAt(i);
            // Colours are fixed here and no indicator is drawn. FlycoTabLayout takes the bar,
            // indicator and text colours from the layout's tl_ attributes, which this constructor
            // ignores.
            tab.setBackgroundColor(i == current ? Color.parseColor("#3F51B5") : Color.parseColor("#E8EAF6"));
            tab.setTextColor(i == current ? Color.WHITE : Color.parseColor("#3F51B5"));
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }
}
