/*
 * Holds the children inflated from XML and, after inflation, adds a centred spinner and a centred
 * reload button on top of them. setStatus hides every child except those for the given status.
 * Every child that is neither the spinner nor the button counts as content. Taps on the button go
 * to the registered OnReloadListener.
 */
package com.mylibrary.widget.loadingLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Wraps one content view and shows, by status, the content, a spinner, or an error with a
 * reload button.
 */
public class LoadingLayout extends FrameLayout {
    public static final int SUCCESS = 0;
    /**
     * Status values are compared only for equality; any other number, such as 1, hides every
     * child.
     */
    public static final int ERROR = 2;
    public static final int LOADING = 4;

    public interface OnReloadListener {
        void onReload(View v);
    }

    private ProgressBar loading;
    private Button reload;
    private OnReloadListener listener;

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loading = new ProgressBar(getContext());
        reload = new Button(getContext());
        reload.setText("加载失败，点击重试");
        reload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onReload(v);
            }
        });
        addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(reload, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Content starts visible and the spinner and button start hidden.
        setStatus(SUCCESS);
    }

    public void setStatus(int status) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Before onFinishInflate runs, loading and reload are null, so every child is treated
            // as content.
            boolean shown = child == loading ? status == LOADING : child == reload ? status == ERROR : status == SUCCESS;
            child.setVisibility(shown ? VISIBLE : GONE);
        }
    }

    /**
     * Passing null makes taps on the button do nothing.
     */
    public void setOnReloadListener(OnReloadListener listener) {
        this.listener = listener;
    }
}
