/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which Maven does not serve:
 * only the members this app calls.
 */
package com.chad.library.adapter.base.entity;

/** An item whose type picks its layout in a multi-type adapter. */
public interface MultiItemEntity {
    int getItemType();
}
