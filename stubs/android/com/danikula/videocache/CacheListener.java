/*
 * Stand-in for AndroidVideoCache (com.danikula.videocache), which Maven does not serve: only the
 * members this app calls. It fetches a video into its cache folder and plays it from there.
 */
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
