package com.yh.sharecircle.app;

import android.app.Application;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.mylibrary.utils.AppUtils;
import com.orhanobut.hawk.Hawk;
import com.yh.sharecircle.utils.CacheUtils;

/** Builds Hawk and keeps the app's context before any screen starts; holds the video cache. */
public class MyApplication extends Application {
    private HttpProxyCacheServer proxy;

    /** The video cache, kept in CacheUtils' video folder. */
    public static HttpProxyCacheServer getProxy(Context context) {
        MyApplication app = (MyApplication) context.getApplicationContext();
        if (app.proxy == null) app.proxy = new HttpProxyCacheServer(CacheUtils.getVideoCacheDir(app));
        return app.proxy;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.init(this);
        Hawk.init(this).build();
    }
}
