/*
 * Stand-in for AndroidVideoCache (com.danikula.videocache), which Maven does not serve: only the
 * members this app calls. It fetches a video into its cache folder and plays it from there.
 */
package com.danikula.videocache;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps videos in a folder. getProxyUrl() gives the cached file when it is whole; otherwise it
 * starts fetching the file and gives the original URL to play meanwhile. Listeners hear the share
 * fetched, on the main thread.
 */
public class HttpProxyCacheServer {
    private final File cacheDir;
    private final Map<String, Set<CacheListener>> listeners = new HashMap<>();
    private final Set<String> fetching = new HashSet<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * By default the library trims its folder to a total size; this stub never deletes a finished
     * file.
     */
    public HttpProxyCacheServer(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /**
     * The name is the MD5 hex of the URL alone, while the library's default name generator also
     * appends the URL's file extension.
     */
    private File cacheFile(String url) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
            return new File(cacheDir, sb.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isCached(String url) {
        return cacheFile(url).isFile();
    }

    /**
     * For an uncached video the library returns a local proxy address that plays and caches in one
     * download. This stub returns the original URL, so playback reads the network while a separate
     * thread fills the cache.
     */
    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        if (file.isFile()) return Uri.fromFile(file).toString();
        fetch(url);
        return url;
    }

    public synchronized void registerCacheListener(CacheListener listener, String url) {
        if (!listeners.containsKey(url)) listeners.put(url, new HashSet<CacheListener>());
        listeners.get(url).add(listener);
    }

    public synchronized void unregisterCacheListener(CacheListener listener) {
        for (Set<CacheListener> set : listeners.values()) set.remove(listener);
    }

    private synchronized void fetch(final String url) {
        if (!fetching.add(url)) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File done = cacheFile(url);
                File part = new File(done.getPath() + ".download");
                try {
                    cacheDir.mkdirs();
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    long total = conn.getContentLength();
                    long sum = 0;
                    int last = -1;
                    try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(part)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            sum += n;
                            int percent = total > 0 ? (int) (sum * 100 / total) : 0;
                            if (percent != last && percent < 100) {
                                last = percent;
                                report(url, part, percent);
                            }
                        }
                    }
                    if (part.renameTo(done)) report(url, done, 100);
                } catch (Exception e) {
                    part.delete();
                } finally {
                    synchronized (HttpProxyCacheServer.this) {
                        fetching.remove(url);
                    }
                }
            }
        }).start();
    }

    private void report(final String url, final File file, final int percent) {
        main.post(new Runnable() {
            @Override
            public void run() {
                Set<CacheListener> set;
                synchronized (HttpProxyCacheServer.this) {
                    set = listeners.containsKey(url) ? new HashSet<>(listeners.get(url)) : new HashSet<CacheListener>();
                }
                for (CacheListener l : set) l.onCacheAvailable(file, url, percent);
            }
        });
    }
}
