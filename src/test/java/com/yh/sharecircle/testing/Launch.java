package com.yh.sharecircle.testing;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts activities and ends them after the test, so that their subscriptions on the shared
 * EventBus end with them, and forgets the test's last tap.
 */
public final class Launch {
    /**
     * Every controller built here, in start order, so endAll can end each one.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Screens that cover stopped, so uncover restarts exactly those before resuming them.
     */
    private static final java.util.Set<Activity> stopped = new java.util.HashSet<>();

    private Launch() {
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    public static <T extends Activity> T start(Class<T> type, android.content.Intent intent) {
        // setup takes the activity through create, start and resume, and makes it visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * Starts the screen that the one beneath started, as Android does: the one beneath is paused,
     * and stopped too unless the new screen's window is translucent.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T cover(Activity below, Intent intent) {
        ActivityController<?> under = controllerOf(below);
        under.pause();
        T top;
        try {
            top = start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // A translucent top leaves the screen beneath only paused.
        android.content.res.TypedArray window = top.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        if (!window.getBoolean(0, false)) {
            under.stop();
            stopped.add(below);
        }
        // The TypedArray must be recycled once read.
        window.recycle();
        return top;
    }

    /** Ends the screen on top, as Android does when it finishes: the one beneath comes back first. */
    public static void uncover(Activity top, Activity below) {
        controllerOf(top).pause();
        ActivityController<?> under = controllerOf(below);
        // remove is true only for a stopped screen, so a merely paused one is resumed without a
        // restart.
        if (stopped.remove(below)) under.restart();
        under.resume();
        // The top ends only after the one beneath has resumed, in Android's order.
        controllerOf(top).stop().destroy();
    }

    private static ActivityController<?> controllerOf(Activity activity) {
        for (ActivityController<?> c : started) {
            if (c.get() == activity) return c;
        }
        // Activities the app started itself have no controller here; use cover to get one.
        throw new AssertionError(activity + " was not started here");
    }

    public static void endAll() {
        for (ActivityController<?> c : started) {
            try {
                // Ending an activity already ended throws; that is swallowed so the rest still
                // end.
                c.pause().stop().destroy();
            } catch (RuntimeException alreadyEnded) {
                // finished by the test itself
            }
        }
        started.clear();
        stopped.clear();
        try {
            // a tap of the test before is no double tap of the next one's
            for (String last : new String[]{"lastClick", "lastLocation", "lastRelease"}) {
                // Static fields, hence the null receiver; 0 puts the last tap far enough back for
                // the next test's first tap to count.
                java.lang.reflect.Field field = com.mylibrary.utils.TimeUtils.class.getDeclaredField(last);
                field.setAccessible(true);
                field.setLong(null, 0);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
