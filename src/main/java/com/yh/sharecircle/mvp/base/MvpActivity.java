package com.yh.sharecircle.mvp.base;

import android.os.Bundle;

import com.yh.sharecircle.activity.BaseActivity;

/** An activity with a presenter, made before the subclass sets up and let go when it ends. */
public abstract class MvpActivity<P extends BasePresenter> extends BaseActivity {
    protected P mvpPresenter;

    protected abstract P createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Made before super.onCreate, so the presenter already exists when the subclass's own
        // setup runs after it.
        mvpPresenter = createPresenter();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // createPresenter may return null. The view is let go only after the base class has torn
        // down.
        if (mvpPresenter != null) mvpPresenter.detachView();
    }

    public void showLoading() {
        setProgress();
    }

    public void showLoading(String msg) {
        setProgress(msg);
    }

    public void hideLoading() {
        setCloseProgress();
    }
}
