/*
 * Builds a small horizontal popup of two labels whose texts come from the mActionItems list, which
 * starts as 赞 and 评论. Callers can change an item's title through getmActionItems and then call
 * update or showPopupWindow; both copy the titles into the labels before showing. A tap closes the
 * popup and reports the item and its index to the listener. showPopupWindow toggles, so a call
 * while the popup is showing dismisses it.
 */
package com.yh.sharecircle.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yh.sharecircle.model.ActionItem;

import java.util.ArrayList;
import java.util.List;

/** The like and comment menu of a post, beside its button; item 0 is like or cancel. */
public class SnsPopupWindow extends PopupWindow {
    public interface OnItemClickListener {
        void onItemClick(ActionItem item, int position);
    }

    private final ArrayList<ActionItem> mActionItems = new ArrayList<>();
    /**
     * Sized 2 to match the two items added in the constructor. showLabels reads mActionItems by
     * label index, so the list must hold at least two items.
     */
    private final TextView[] labels = new TextView[2];
    private OnItemClickListener mItemClickListener;

    public SnsPopupWindow(Context context) {
        super(context);
        mActionItems.add(new ActionItem("赞"));
        mActionItems.add(new ActionItem("评论"));
        LinearLayout content = new LinearLayout(context);
        content.setBackgroundColor(0xFF4C4C4C);
        for (int i = 0; i < labels.length; i++) {
            // Copies the loop index into a final so that each click listener keeps its own
            // position, 0 or 1.
            final int position = i;
            labels[i] = new TextView(context);
            labels[i].setTextColor(0xFFFFFFFF);
            labels[i].setPadding(32, 16, 32, 16);
            labels[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mItemClickListener != null) mItemClickListener.onItemClick(mActionItems.get(position), position);
                }
            });
            content.addView(labels[i]);
        }
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        showLabels();
    }

    private void showLabels() {
        for (int i = 0; i < labels.length; i++) labels[i].setText(mActionItems.get(i).mTitle);
    }

    /**
     * Returns the live list itself, so a caller's title change shows at the next showLabels.
     */
    public List<ActionItem> getmActionItems() {
        return mActionItems;
    }

    public void setmItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public void update() {
        showLabels();
        super.update();
    }

    public void showPopupWindow(View anchor) {
        showLabels();
        // Offsets left by three anchor widths and up by one anchor height. With a 40px-wide,
        // 40px-high button, the popup opens 120px to the left and 40px up from its normal
        // drop-down spot below the anchor.
        if (!isShowing()) showAsDropDown(anchor, -anchor.getWidth() * 3, -anchor.getHeight(), Gravity.START);
        else dismiss();
    }
}
