/*
 * Builds a plain dialog in code with two stacked text rows: "复制" puts the comment's mc_text on the
 * clipboard and confirms with a toast, and "删除" hands deletion to whatever listener has been set.
 * Both rows close the dialog after acting.
 */
package com.yh.sharecircle.popup;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yh.sharecircle.model.CommentItem;

/** Copies a comment's text, or deletes it through the listener. */
public class CommentDialog extends Dialog {
    /**
     * Called with no arguments, so the caller must already know which comment the dialog was
     * opened for.
     */
    public interface OnDeleteClickListener {
        void onClick();
    }

    private final CommentItem commentItem;
    private OnDeleteClickListener onDeleteClickListener;

    public CommentDialog(Context context, CommentItem commentItem, int position) {
        super(context);
        this.commentItem = commentItem;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(item("复制", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip's label is null, and the text is all that a later paste uses.
                cm.setPrimaryClip(ClipData.newPlainText(null, CommentDialog.this.commentItem.getMc_text()));
                Toast.makeText(getContext(), "已复制", Toast.LENGTH_SHORT).show();
                dismiss();
            }
        }));
        content.addView(item("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the delete row just closes the dialog.
                if (onDeleteClickListener != null) onDeleteClickListener.onClick();
                dismiss();
            }
        }));
        setContentView(content);
    }

    /**
     * Padding is given in raw pixels, not dp, so the rows' size changes with screen density.
     */
    private TextView item(String text, View.OnClickListener listener) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setPadding(48, 32, 48, 32);
        tv.setOnClickListener(listener);
        return tv;
    }

    /**
     * This can be called after construction, because the delete row reads the field when it is
     * clicked, not when it is built.
     */
    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        onDeleteClickListener = listener;
    }
}
