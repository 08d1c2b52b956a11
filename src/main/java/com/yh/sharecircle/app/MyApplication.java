package com.yh.sharecircle.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.danikula.videocache.HttpProxyCacheServer;
import com.mylibrary.utils.AppUtils;
import com.orhanobut.hawk.Hawk;
import com.yh.sharecircle.activity.LockSetActivity;
import com.yh.sharecircle.ui.home.activity.MainActivity;
import com.yh.sharecircle.utils.CacheUtils;

/**
 * Builds Hawk and keeps the app's context before any screen starts; holds the video cache; puts
 * the app lock in front of the main screen when it is on.
 */
public class MyApplication extends Application {
    private HttpProxyCacheServer proxy;

    /** The video cache, kept in CacheUtils' video folder. */
    public static HttpProxyCacheServer getProxy(Context context) {
        // The context must belong to this app, whose application class is MyApplication, or the
        // cast fails.
        MyApplication app = (MyApplication) context.getApplicationContext();
        // The cache is built on the first call and shared after that.
        if (app.proxy == null) app.proxy = new HttpProxyCacheServer(CacheUtils.getVideoCacheDir(app));
        return app.proxy;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both are set up here, before any activity is created. isLocked reads Hawk when the main
        // screen is created.
        AppUtils.init(this);
        Hawk.init(this).build();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // With the app lock on, the main screen is covered by the lock until the key is given.
                if (activity instanceof MainActivity && LockSetActivity.isLocked()) {
                    // Started from the main screen, the lock opens above it. The main screen is
                    // still created underneath.
                    activity.startActivity(new Intent(activity, LockSetActivity.class));
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
