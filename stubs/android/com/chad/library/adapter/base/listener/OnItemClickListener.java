/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which Maven does not serve:
 * only the members this app calls.
 */
package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/** Reports a tap on a data row of a BaseQuickAdapter, by the row's index in the data. */
public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector detector;

    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(final RecyclerView rv, MotionEvent e) {
        if (detector == null) {
            detector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent ev) {
                    View child = rv.findChildViewUnder(ev.getX(), ev.getY());
                    if (child == null) return false;
                    BaseQuickAdapter adapter = (BaseQuickAdapter) rv.getAdapter();
                    RecyclerView.ViewHolder vh = rv.getChildViewHolder(child);
                    int type = vh.getItemViewType();
                    if (type == BaseQuickAdapter.HEADER_VIEW || type == BaseQuickAdapter.FOOTER_VIEW || type == BaseQuickAdapter.EMPTY_VIEW) return false;
                    onSimpleItemClick(adapter, child, vh.getLayoutPosition() - adapter.getHeaderLayoutCount());
                    return true;
                }
            });
        }
        detector.onTouchEvent(e);
        return false;
    }

    /**
     * This is empty in the stub, while the library also feeds the event to its gesture detector
     * here. RecyclerView calls this only after onInterceptTouchEvent returns true, which this
     * class never does.
     */
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
