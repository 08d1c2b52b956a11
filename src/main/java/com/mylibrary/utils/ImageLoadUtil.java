/*
 * Loads a bitmap for an ImageView on a new background thread: from the file system when the string
 * names an existing file, otherwise by a blocking GET on the shared OkHttp client. The result is
 * applied with View.post on the UI thread. The view's tag records the last requested URL, so a
 * late result for an older request is dropped. When a load fails nothing changes, and any
 * placeholder stays.
 */
package com.mylibrary.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.mylibrary.okhttputils.OkHttpUtils;

import java.io.File;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows an image from a URL or a local path in an ImageView: the placeholder (a drawable or a
 * colour) first, the picture once it is read. A view that was given another URL meanwhile keeps
 * that one.
 */
public class ImageLoadUtil {

    public static void loadImageView(String url, ImageView iv) {
        load(url, iv, 0, false);
    }

    public static void loadImageView(String url, ImageView iv, int placeholder) {
        load(url, iv, placeholder, false);
    }

    public static void loadCircleImageView(String url, ImageView iv, int placeholder) {
        load(url, iv, placeholder, true);
    }

    private static void load(final String url, final ImageView iv, int placeholder, final boolean circle) {
        // With placeholder 0 the view keeps whatever image it already had.
        if (placeholder != 0) iv.setImageResource(placeholder);
        // Set before the empty check so that a later empty URL also cancels showing an earlier
        // load.
        iv.setTag(url);
        if (url == null || url.isEmpty()) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = read(url);
                if (bitmap == null) return;
                iv.post(new Runnable() {
                    @Override
                    public void run() {
                        // Another load call on this view has replaced the tag, so this older
                        // result is dropped.
                        if (!url.equals(iv.getTag())) return;
                        if (circle) {
                            RoundedBitmapDrawable d = RoundedBitmapDrawableFactory.create(iv.getResources(), bitmap);
                            d.setCircular(true);
                            iv.setImageDrawable(d);
                        } else {
                            iv.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap read(String url) {
        // An existing local file is decoded directly; anything else is treated as a URL.
        if (new File(url).isFile()) return BitmapFactory.decodeFile(url);
        try (Response response = OkHttpUtils.getInstance().getOkHttpClient()
                .newCall(new Request.Builder().url(url).build()).execute()) {
            // decodeStream returns null for data that is not an image, and then nothing is shown.
            return response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
        } catch (Exception e) {
            // Covers strings that are neither files nor valid URLs, and network errors; both give
            // no image.
            return null;
        }
    }
}
