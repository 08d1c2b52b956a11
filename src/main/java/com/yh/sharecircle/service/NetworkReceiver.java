/*
 * Shows a short warning toast with the not_network string whenever a broadcast arrives while
 * NetworkUtils reports no connection; a connected state gives no feedback.
 */
package com.yh.sharecircle.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.mylibrary.utils.AppUtils;
import com.mylibrary.utils.NetworkUtils;
import com.mylibrary.widget.toast.Toasty;
import com.yh.sharecircle.R;

/**
 * 网络变化的广播接收器
 */

public class NetworkReceiver extends BroadcastReceiver {
    public NetworkReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!NetworkUtils.isConnected()) {
            // The toast uses the application context rather than the receiver's context.
            Toasty.warning(AppUtils.getAppContext(), AppUtils.getAppContext().getString(R.string.not_network), Toast.LENGTH_SHORT,true).show();

        }
    }
}
