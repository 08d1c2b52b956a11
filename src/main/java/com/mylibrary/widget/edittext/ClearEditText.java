/*
 * Behaves as a plain AppCompatEditText and adds nothing of its own.
 */
package com.mylibrary.widget.edittext;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/** A text field. */
public class ClearEditText extends AppCompatEditText {
    /**
     * Only the attribute-set constructor exists, which the layout inflater uses.
     */
    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
