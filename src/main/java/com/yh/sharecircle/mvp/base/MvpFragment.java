package com.yh.sharecircle.mvp.base;

import android.os.Bundle;

import com.yh.sharecircle.activity.BaseFragment;

/** A fragment with a presenter, made before its views and data, let go when it ends. */
public abstract class MvpFragment<P extends BasePresenter> extends BaseFragment {
    protected P mvpPresenter;

    protected abstract P createPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made after super.onCreate, unlike MvpActivity, but still before onCreateView builds the
        // views.
        mvpPresenter = createPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when createPresenter returned null.
        if (mvpPresenter != null) mvpPresenter.detachView();
    }
}
