/*
 * Measures and deletes the internal and, when present, external cache folders. getTotalCacheSize
 * sums them and formats the total with ConvertUtils. clearAllCache deletes both trees, including
 * the folders themselves.
 */
package com.mylibrary.utils;

import android.content.Context;

import java.io.File;

/** Sizes and clearing of the app's cache folders. */
public class FileUtils {
    public static long getFolderSize(File file) {
        long size = 0;
        File[] list = file.listFiles();
        // listFiles is null for a plain file or an unreadable folder: a file counts its length,
        // anything else 0.
        if (list == null) return file.isFile() ? file.length() : 0;
        for (File f : list) size += f.isDirectory() ? getFolderSize(f) : f.length();
        return size;
    }

    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        if (context.getExternalCacheDir() != null) size += getFolderSize(context.getExternalCacheDir());
        return ConvertUtils.byte2FitSize(size);
    }

    public static boolean deleteDir(File dir) {
        if (dir == null) return false;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Depth-first: children go before the folder, and the first failure stops the rest
                // and returns false.
                if (!deleteDir(child)) return false;
            }
        }
        return dir.delete();
    }

    public static boolean clearAllCache(Context context) {
        boolean ok = deleteDir(context.getCacheDir());
        // &= still evaluates deleteDir, so the external cache is cleared even when the internal
        // one failed.
        if (context.getExternalCacheDir() != null) ok &= deleteDir(context.getExternalCacheDir());
        return ok;
    }
}
