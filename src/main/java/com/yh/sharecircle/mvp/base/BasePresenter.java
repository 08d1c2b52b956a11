package com.yh.sharecircle.mvp.base;

/** Holds the view that it reports to, until the view goes. */
public class BasePresenter<V> {
    public V mvpView;

    /**
     * Replaces any view held before, so one presenter reports to one view at a time.
     */
    public void attachView(V mvpView) {
        this.mvpView = mvpView;
    }

    /**
     * Leaves mvpView null, so later uses must check it first.
     */
    public void detachView() {
        this.mvpView = null;
    }
}
