package com.yh.sharecircle.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment that inflates its layout and sets up its views, then loads its data once, the first
 * time it is resumed while shown to the user (a pager's tab loads when it is first selected).
 */
public abstract class BaseFragment extends Fragment {
    private boolean loaded;

    protected abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void initView(LayoutInflater inflater, View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(inflater, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both paths call loadOnce, because a pager may set the visible hint before or after
        // resume. Whichever comes last starts the load.
        loadOnce();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadOnce();
    }

    private void loadOnce() {
        // loaded is set before initData, so a call made during initData cannot load twice. It
        // belongs to this instance, so a new instance loads again.
        if (!loaded && isResumed() && getUserVisibleHint()) {
            loaded = true;
            initData();
        }
    }
}
