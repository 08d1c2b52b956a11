/*
 * Lays out photos as a vertical stack of horizontal rows, three per row. Each photo is a 90 dp
 * square cropped to fill, with a 3 dp gap to its right and below. Every setList call first clears
 * the old views. Each image loads through ImageLoadUtil and reports its list index to the click
 * listener, which is read at click time.
 */
package com.yh.sharecircle.widget.multiimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mylibrary.utils.ConvertUtils;
import com.mylibrary.utils.ImageLoadUtil;
import com.yh.sharecircle.R;
import com.yh.sharecircle.model.PhotoInfo;

import java.util.List;

/** A post's images in rows of three; a tap reports the image's index. */
public class MultiImageView extends LinearLayout {
    private static final int PER_ROW = 3;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener onItemClickListener;

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setList(List<PhotoInfo> list) {
        removeAllViews();
        int size = ConvertUtils.dp2px(getContext(), 90);
        int gap = ConvertUtils.dp2px(getContext(), 3);
        LinearLayout row = null;
        for (int i = 0; i < list.size(); i++) {
            // A new row starts at indices 0, 3, 6 and so on, so index 0 always creates the row
            // that the next lines use. Five photos give rows of three and two, and an empty list
            // leaves the view empty.
            if (i % PER_ROW == 0) {
                row = new LinearLayout(getContext());
                addView(row);
            }
            final int position = i;
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(0, 0, gap, gap);
            row.addView(image, lp);
            ImageLoadUtil.loadImageView(list.get(i).getMi_image(), image, R.color.gray_color_a);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) onItemClickListener.onItemClick(v, position);
                }
            });
        }
    }
}
