package com.yh.sharecircle.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/** Runs the main looper until a condition holds: the app's replies come from other threads. */
public final class Wait {
    public interface Condition {
        boolean holds();
    }

    private Wait() {
    }

    public static void until(Condition condition) {
        // Gives up after 10 seconds, 10_000_000_000 nanoseconds.
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            // Idles before checking, so a condition met by pending main-thread work returns with
            // no sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) return;
            if (System.nanoTime() > end) throw new AssertionError("timed out waiting");
            try {
                // 20 ms between polls leaves the reply threads time to post.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
