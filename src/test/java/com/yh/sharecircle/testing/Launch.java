package com.yh.sharecircle.testing;

import android.app.Activity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts activities and ends them after the test, so that their subscriptions on the shared
 * EventBus end with them, and forgets the test's last tap.
 */
public final class Launch {
    private static final List<ActivityController<?>> started = new ArrayList<>();

    private Launch() {
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    public static <T extends Activity> T start(Class<T> type, android.content.Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    public static void endAll() {
        for (ActivityController<?> c : started) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException alreadyEnded) {
                // finished by the test itself
            }
        }
        started.clear();
        try {
            // a tap of the test before is no double tap of the next one's
            java.lang.reflect.Field lastClick = com.mylibrary.utils.TimeUtils.class.getDeclaredField("lastClick");
            lastClick.setAccessible(true);
            lastClick.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
