package com.yh.sharecircle.app;

import android.app.Application;

import com.mylibrary.utils.AppUtils;
import com.orhanobut.hawk.Hawk;

/** Builds Hawk and keeps the app's context before any screen starts. */
public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.init(this);
        Hawk.init(this).build();
    }
}
