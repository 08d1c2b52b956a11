/*
 * Renders the likes as one spannable line: a heart, then the users' names joined by commas. Each
 * name carries a clickable span that reports its list index to the listener. Name and pressed
 * colours come from the view's styled attributes, with app colours as fallback. setDatas installs
 * a CircleMovementMethod so that taps reach the spans.
 */
package com.yh.sharecircle.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;

import com.yh.sharecircle.R;
import com.yh.sharecircle.model.FavortItem;
import com.yh.sharecircle.widget.commentlistview.CircleMovementMethod;
import com.yh.sharecircle.widget.commentlistview.SpannableClickable;

import java.util.List;

/** The names of those who liked a post, each clickable; the first 20 unless all are asked for. */
public class PraiseListView extends AppCompatTextView {
    public static final int MAX_PRAISE_SIZE = 20;

    public interface OnItemClickListener {
        void onClick(int position);
    }

    private int itemColor, itemSelectorColor;
    private OnItemClickListener onItemClickListener;

    public PraiseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Indices 0 and 1 are the positions of the two attributes within
        // R.styleable.PraiseListView.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PraiseListView, 0, 0);
        try {
            itemColor = a.getColor(0, getResources().getColor(R.color.praise_item_default));
            itemSelectorColor = a.getColor(1, getResources().getColor(R.color.praise_item_selector_default));
        } finally {
            a.recycle();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setDatas(List<FavortItem> datas, boolean showAll) {
        SpannableStringBuilder builder = new SpannableStringBuilder("♥ ");
        // With 25 likes and showAll false, only the first 20 names appear; an empty list leaves
        // just the heart.
        int count = showAll ? datas.size() : Math.min(datas.size(), MAX_PRAISE_SIZE);
        for (int i = 0; i < count; i++) {
            final int position = i;
            if (i > 0) builder.append(", ");
            // Span bounds wrap each name only, so the commas are not clickable. For Ann and Bo the
            // text is "♥ Ann, Bo", with spans 2-5 and 7-9.
            int start = builder.length();
            builder.append(datas.get(i).getUser().getMu_name());
            builder.setSpan(new SpannableClickable(itemColor) {
                @Override
                public void onClick(View widget) {
                    if (onItemClickListener != null) onItemClickListener.onClick(position);
                }
            }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(builder);
        setMovementMethod(new CircleMovementMethod(itemSelectorColor, itemSelectorColor));
    }
}
