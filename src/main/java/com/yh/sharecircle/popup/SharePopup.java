/*
 * Shows a full-width popup at the bottom of the activity's window, with two equal-width targets
 * side by side. Tapping a target closes the popup and passes that target's int code to the
 * listener, so the caller decides what each share does.
 */
package com.yh.sharecircle.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/** Where to share a video: 1000 WeChat, 1001 QQ. */
public class SharePopup extends PopupWindow {
    public interface OnShareClickListener {
        void onClick(int what);
    }

    private final Activity activity;
    private OnShareClickListener listener;

    public SharePopup(Activity activity) {
        super(activity);
        this.activity = activity;
        LinearLayout content = new LinearLayout(activity);
        content.setBackgroundColor(0xFFFFFFFF);
        target(content, "微信", 1000);
        target(content, "QQ", 1001);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // The background drawable lets the focusable popup close on a touch outside it, and its
        // translucent black shows behind the content.
        setBackgroundDrawable(new ColorDrawable(0x66000000));
    }

    /**
     * Each target gets zero width and weight 1, so the row splits evenly between them. The code is
     * final so that the click listener can capture it.
     */
    private void target(LinearLayout parent, String text, final int what) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 36, 0, 36);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup dismisses before it notifies, so it is already closed when the
                // listener runs. A tap with no listener set still closes it.
                dismiss();
                if (listener != null) listener.onClick(what);
            }
        });
        parent.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    public void setOnShareClickListener(OnShareClickListener listener) {
        this.listener = listener;
    }

    /**
     * Anchored to the decor view, so it sits at the bottom of the whole window whatever view
     * triggered it.
     */
    public void showPopupWindow() {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
