package com.yh.sharecircle.model;

/** An entry of a popup menu. */
public class ActionItem {
    /**
     * Public and mutable; the menu reads it directly.
     */
    public CharSequence mTitle;

    public ActionItem(CharSequence title) {
        mTitle = title;
    }
}
