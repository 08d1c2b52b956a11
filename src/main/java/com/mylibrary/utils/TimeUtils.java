/*
 * Keeps one last-call timestamp per guard; the guards share no state.
 */
package com.mylibrary.utils;

/** Guards against repeated taps: each returns true when called again within its interval. */
public class TimeUtils {
    private static long lastClick, lastLocation, lastRelease;

    /**
     * Every call stores its time, even a fast one: taps every 400 ms all count as fast. The first
     * call compares against 0 and returns false.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClick < 500;
        lastClick = now;
        return fast;
    }

    public static synchronized boolean isFastLocationClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastLocation < 2000;
        lastLocation = now;
        return fast;
    }

    public static synchronized boolean isFastReleaseClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastRelease < 2000;
        lastRelease = now;
        return fast;
    }
}
