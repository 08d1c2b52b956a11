/*
 * Walks the main screen's tabs other than the square. A tab is shown by setting the ViewPager's
 * page and then finding the matching fragment among those the fragment manager holds. The helpers
 * share the activity field, so each test must start MainActivity into it before calling show or
 * tab. Test data such as users, posts, follows and a saved position is put on the backend through
 * its API before the screen starts. Lists are laid out before their text is looked for.
 */
package com.yh.sharecircle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.orhanobut.hawk.Hawk;
import com.yh.sharecircle.R;
import com.yh.sharecircle.event.LocationEvent;
import com.yh.sharecircle.model.UserModel;
import com.yh.sharecircle.testing.Backend;
import com.yh.sharecircle.testing.Launch;
import com.yh.sharecircle.testing.ScreenTest;
import com.yh.sharecircle.testing.Wait;
import com.yh.sharecircle.ui.home.activity.AppDetailsActivity;
import com.yh.sharecircle.ui.home.activity.MainActivity;
import com.yh.sharecircle.ui.home.fragment.AppFragment;
import com.yh.sharecircle.ui.home.fragment.FocusFragment;
import com.yh.sharecircle.ui.home.fragment.NearbyFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The tabs besides the square: focus, nearby, apps and web. */
public class TabsTest extends ScreenTest {

    private MainActivity activity;

    /**
     * Moves the pager to the given index and returns the root view of a fragment of that type. The
     * indexes used are 0 for focus, 2 for nearby, 3 for apps and 4 for web.
     */
    private View show(int index, Class<? extends Fragment> type) {
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(index);
        return tab(type);
    }

    /**
     * Returns the view of the first fragment of the given type, and fails with the type as message
     * if none exists yet.
     */
    private View tab(Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError(type);
    }

    /**
     * True when shown finds a view carrying this text under root.
     */
    private static boolean shows(View root, String text) {
        return shown(root, text) != null;
    }

    @Test
    public void focusAsksToLogInWhenLoggedOutAndShowsFollowedPostsWhenIn() throws Exception {
        activity = Launch.start(MainActivity.class);
        show(0, FocusFragment.class);
        // While logged out, the focus tab shows a prompt to log in.
        Wait.until(() -> shows(tab(FocusFragment.class), "去登录"));

        UserModel star = Backend.logIn("star");
        Backend.post(star.getMu_id(), "for followers");
        // The star posts and the fan follows the star. Main is started again after logging in as
        // the fan, so the tab loads with that account.
        UserModel fan = Backend.logIn("fan");
        Backend.call("/api/users/attentionUser", new JSONObject().put("attentionId", star.getMu_id()).put("uId", fan.getMu_id()), "YOUR_AES_KEY", "YOUR_AES_IV");
        activity = Launch.start(MainActivity.class);
        show(0, FocusFragment.class);
        Wait.until(() -> shows(laidOut(tab(FocusFragment.class).findViewById(R.id.recyclerview), 2000), "for followers"));
    }

    @Test
    public void aFollowedLinkPostOpensItsLinkInTheBrowser() throws Exception {
        UserModel reader = Backend.logIn("reader");
        // The owner of post L1 is looked up and followed, so that link post shows in the reader's
        // focus list. The test then taps the link image in the row at adapter position 1.
        String operator = Backend.call("/api/users/dynamic_detail", new JSONObject().put("mrId", "L1")).getJSONObject("data").getString("mr_uId");
        Backend.call("/api/users/attentionUser", new JSONObject().put("attentionId", operator).put("uId", reader.getMu_id()), "YOUR_AES_KEY", "YOUR_AES_IV");
        activity = Launch.start(MainActivity.class);
        RecyclerView list = show(0, FocusFragment.class).findViewById(R.id.recyclerview);
        Wait.until(() -> shows(laidOut(list, 2000), "下载分享圈，和朋友分享生活"));
        Backend.tap(list, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.urlImageIv));
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // Tapping it starts an ACTION_VIEW intent for the download page under Backend.BASE.
        assertEquals(Backend.BASE + "/static/download.html", browse.getDataString());
    }

    @Test
    public void nearbyLoadsOnceAFreshPositionIsKnown() throws Exception {
        UserModel me = Backend.logIn("neighbour");
        // The user's saved address and the position cached in Hawk are the same point, and
        // LOCATION_TIME is the current time. The nearby tab can therefore load with this position
        // without waiting for a new one.
        Backend.call("/api/users/post_addr", new JSONObject().put("uId", me.getMu_id()).put("lat", "31.2").put("lng", "121.4"));
        Backend.post(me.getMu_id(), "hello neighbours");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Hawk.put(LocationEvent.LATITUDE, "31.2");
        Hawk.put(LocationEvent.LONGITUDE, "121.4");
        Hawk.put(LocationEvent.LOCATION_TIME, System.currentTimeMillis());
        activity = Launch.start(MainActivity.class);
        show(2, NearbyFragment.class);
        Wait.until(() -> shows(laidOut(tab(NearbyFragment.class).findViewById(R.id.recyclerview), 2000), "hello neighbours"));
    }

    @Test
    public void appsGridOpensTheTappedAppsDetails() {
        activity = Launch.start(MainActivity.class);
        RecyclerView grid = show(3, AppFragment.class).findViewById(R.id.app_child_re);
        Wait.until(() -> shows(laidOut(grid, 2000), "相机"));
        // Tapping the item at adapter position 2 must start the details screen with ma_id "2".
        Backend.tap(grid, grid.findViewHolderForAdapterPosition(2).itemView);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("2", details.getStringExtra("ma_id"));
    }

    @Test
    public void leavingTheAppsTabBeforeItsAppsComeIsNoCrash() {
        // While the apps request is unanswered, every activity is ended. The reply then arrives
        // after the tab is gone, and idling the looper runs whatever it posted; none of this may
        // crash.
        Backend.holdingReplies(() -> {
            activity = Launch.start(MainActivity.class);
            show(3, AppFragment.class);
            Wait.until(() -> Backend.asked("/api/apps/index"));
            Launch.endAll();
        });
        Wait.until(() -> !Backend.asked("/api/apps/index"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void theWebTabShowsTheAppsPageOnTheFirstStartAndTabsSwitch() {
        Backend.holdingReplies(() -> activity = Launch.start(MainActivity.class)); // drawn, with every tab, before the system info comes
        // The web tab was created before systemInfo reached Hawk. Switching to it afterwards must
        // still load the download page.
        Wait.until(() -> Hawk.get("systemInfo") != null);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The tab strip's first child holds one view per tab, and the view at index 4 opens the
        // web tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.slidingTabLayout)).getChildAt(0);
        tabs.getChildAt(4).performClick();
        assertEquals(4, pager.getCurrentItem());
        WebView web = null;
        // The web tab's fragment is the one whose root view is a WebView.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getView() instanceof WebView) web = (WebView) f.getView();
        }
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/static/download.html"));
    }
}
