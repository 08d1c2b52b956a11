/*
 * Builds a vertical menu of four full-width rows in code and shows it at the bottom of the
 * activity's window. The first three rows are kept in fields so the caller can attach its own
 * handlers through the three setters, and the last row closes the popup. A row with no handler
 * does nothing when tapped. The setters do not add a dismiss, so a handler that should close the
 * menu has to call dismiss itself.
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

/** The publish menu from the bottom of the screen: text, photos, video, and cancel. */
public class SlideFromBottomPopup extends PopupWindow {
    private final Activity activity;
    private final TextView tv1, tv2, tv3;

    public SlideFromBottomPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFFFFFFF);
        tv1 = item(content, "文字");
        tv2 = item(content, "照片");
        tv3 = item(content, "视频");
        // The cancel row is not kept in a field, because its action is fixed here as dismissing.
        item(content, "取消").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x66000000));
    }

    /**
     * Shared by all four rows so they look alike. It returns the view so the constructor can keep
     * it or wire it.
     */
    private TextView item(LinearLayout parent, String text) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 36, 0, 36);
        tv.setTextColor(0xFF333333);
        parent.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return tv;
    }

    /**
     * tv1 is the first row created (文字), and tv2 and tv3 follow in creation order. Reordering the
     * item calls changes which row each setter reaches.
     */
    public void setTv1Listener(View.OnClickListener listener) {
        tv1.setOnClickListener(listener);
    }

    public void setTv2Listener(View.OnClickListener listener) {
        tv2.setOnClickListener(listener);
    }

    public void setTv3Listener(View.OnClickListener listener) {
        tv3.setOnClickListener(listener);
    }

    public void showPopupWindow() {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
