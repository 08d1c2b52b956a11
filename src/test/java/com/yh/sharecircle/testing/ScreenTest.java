package com.yh.sharecircle.testing;

import android.view.View;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screen tests' base: the server replacement is up, and each test's activities end after it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    /**
     * Runs once per test class; a server already up from an earlier class is kept.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        Backend.start();
    }

    @After
    public void endActivities() {
        Launch.endAll();
    }

    /** Lays a view out 480 pixels wide and the given height, as drawing it would. */
    public static <T extends View> T laidOut(T view, int height) {
        // EXACTLY specs size the view to 480 by height whatever its layout params ask, and layout
        // then places its children, so getChildAt finds rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, height);
        return view;
    }

    /** A screen's list, its "recyclerview", laid out 800 pixels high. */
    public static android.support.v7.widget.RecyclerView laidOut(android.app.Activity activity) {
        // Needs the screen's "recyclerview" to be a RecyclerView.
        return laidOut((android.support.v7.widget.RecyclerView) activity.findViewById(com.yh.sharecircle.R.id.recyclerview), 800);
    }

    /** The text view under root that is on screen with the given text, or null. */
    public static android.widget.TextView shown(View root, String text) {
        // isShown needs the view and every parent to be visible; the text must match in full.
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString()) && root.isShown()) return (android.widget.TextView) root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.widget.TextView found = shown(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The text that a screen's text view shows. */
    public static String text(android.app.Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The main screen of a user who is logged in, once it has shown that user as the server has it
     * (renamed there to the name with a "~" after it, so that the refresh shows).
     */
    public static com.yh.sharecircle.ui.home.activity.MainActivity mainScreenOf(com.yh.sharecircle.model.UserModel me) throws Exception {
        // The "~" makes the name differ from the one logIn stored, so the drawer showing it proves
        // the screen read the server. "redeemer" becomes "redeemer~".
        String name = me.getMu_name() + "~";
        // Sent with yet another key pair.
        Backend.call("/api/users/updateUserInfo", new org.json.JSONObject().put("uId", me.getMu_id()).put("name", name), "YOUR_AES_KEY", "YOUR_AES_IV");
        com.yh.sharecircle.ui.home.activity.MainActivity main = Launch.start(com.yh.sharecircle.ui.home.activity.MainActivity.class);
        Wait.until(() -> name.equals(text(main, com.yh.sharecircle.R.id.drawer_name_tv)));
        return main;
    }

    /** Lets real time pass, as the app's guards against double taps count it. */
    public static void pause(long millis) {
        // Wall-clock time, since idling the looper does not move it on.
        long end = System.currentTimeMillis() + millis;
        Wait.until(() -> System.currentTimeMillis() > end);
    }
}
