/*
 * Loading-indicator callbacks a presenter calls to show, with or without a message, or hide
 * progress.
 */
package com.yh.sharecircle.mvp.base;

public interface BaseView {
    void showLoading();

    void showLoading(String str);

    void hideLoading();
}
