/*
 * Holds one lazily created OkHttpClient with 10-second connect, read and write timeouts, and a
 * Handler bound to the main looper. post() and get() start fresh builders on each call, and the
 * RequestCall they build sends through this client. Callbacks use runOnMain to come back to the UI
 * thread. cancelTag stops calls by the tag set on their request.
 */
package com.mylibrary.okhttputils;

import android.os.Handler;
import android.os.Looper;

import com.mylibrary.okhttputils.builder.GetBuilder;
import com.mylibrary.okhttputils.builder.PostFormBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/** Builds requests on one shared OkHttpClient and hands their results to the main thread. */
public class OkHttpUtils {
    public static final long DEFAULT_MILLISECONDS = 10_000L;
    /**
     * volatile makes a thread that skips the lock see a fully built instance.
     */
    private static volatile OkHttpUtils instance;
    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OkHttpUtils() {
        client = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                .writeTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                .build();
    }

    public static OkHttpUtils getInstance() {
        if (instance == null) {
            synchronized (OkHttpUtils.class) {
                // The second check stops two threads that both passed the first test from each
                // building a client.
                if (instance == null) instance = new OkHttpUtils();
            }
        }
        return instance;
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    /**
     * This always posts, even on the main thread, so r runs later and never inline.
     */
    public void runOnMain(Runnable r) {
        mainHandler.post(r);
    }

    /**
     * Matching uses tag.equals, so any request whose tag equals this object is cancelled, whether
     * it is still queued or already running.
     */
    public void cancelTag(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }
}
