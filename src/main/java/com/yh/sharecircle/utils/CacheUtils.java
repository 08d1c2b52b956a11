/*
 * Resolves a "video-cache" folder in the external cache directory, or in the internal one when
 * external storage is unavailable, and can delete everything inside it recursively while keeping
 * the folder itself.
 */
package com.yh.sharecircle.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/** The folder where played videos are kept. */
public class CacheUtils {
    public static File getVideoCacheDir(Context context) {
        // getExternalCacheDir returns null when external storage is not available, and the
        // internal cache directory is used instead.
        return new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(), "video-cache");
    }

    public static void cleanVideoCacheDir(Context context) throws IOException {
        cleanDirectory(getVideoCacheDir(context));
    }

    private static void cleanDirectory(File dir) throws IOException {
        File[] files = dir.listFiles();
        // listFiles returns null for a missing folder or a path that is not a directory, so
        // cleaning a folder that does not exist yet does nothing.
        if (files == null) return;
        for (File file : files) {
            // A subfolder is emptied first because File.delete fails on a non-empty directory; the
            // first file that cannot be deleted stops the loop with an exception.
            if (file.isDirectory()) cleanDirectory(file);
            if (!file.delete()) throw new IOException("Can't delete " + file.getAbsolutePath());
        }
    }
}
