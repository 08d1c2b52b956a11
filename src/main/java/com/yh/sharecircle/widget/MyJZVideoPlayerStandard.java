/*
 * Extends JiaoZi's standard player with a share icon added at the end of its top bar during
 * init(). The icon is a public field, so the caller can attach its own click handler.
 */
package com.yh.sharecircle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jzvd.JZVideoPlayerStandard;

/** JiaoZi's standard player with a share button in its top bar. */
public class MyJZVideoPlayerStandard extends JZVideoPlayerStandard {
    public ImageView shareButton;

    public MyJZVideoPlayerStandard(Context context) {
        super(context);
    }

    public MyJZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        shareButton = new ImageView(context);
        shareButton.setImageResource(com.yh.sharecircle.R.drawable.icon_share);
        // A 36 dp square in pixels, for example 72 px at density 2.
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        topContainer.addView(shareButton, new LinearLayout.LayoutParams(size, size));
    }
}
