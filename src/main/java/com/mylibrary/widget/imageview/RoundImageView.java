/*
 * Behaves as a plain AppCompatImageView and adds nothing of its own.
 */
package com.mylibrary.widget.imageview;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/** An image view for icons. */
public class RoundImageView extends AppCompatImageView {
    /**
     * Only the attribute-set constructor exists, which the layout inflater uses.
     */
    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
