/*
 * Checks the main screen's start-up and its shell: the tab pager, the drawer's lock state by login
 * state, the token check, notices and the update download, the upload progress bar, location
 * fixes, the video cache setting and exit by back. Each test launches MainActivity through start
 * or mainScreenOf, sometimes after preparing Hawk storage, the backend, permissions or files. It
 * then reads views, Hawk entries, toasts and started intents. Backend results are awaited with
 * Wait.until, and posted UI work is run by idling the main looper.
 */
package com.yh.sharecircle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.orhanobut.hawk.Hawk;
import com.yh.sharecircle.R;
import com.yh.sharecircle.event.LocationEvent;
import com.yh.sharecircle.model.UserModel;
import com.yh.sharecircle.testing.Backend;
import com.yh.sharecircle.testing.Launch;
import com.yh.sharecircle.testing.ScreenTest;
import com.yh.sharecircle.testing.Wait;
import com.yh.sharecircle.ui.home.activity.LoginActivity;
import com.yh.sharecircle.ui.home.activity.MainActivity;
import com.yh.sharecircle.utils.CacheUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/** Start-up and the shell of the main screen. */
public class MainActivityTest extends ScreenTest {

    private static MainActivity start() {
        return Launch.start(MainActivity.class);
    }

    @Test
    public void startShowsFiveTabsOnTheSquareAndCachesTheSystemInfo() {
        MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Five pages with index 1 current, so the square is the second tab. When logged out, the
        // login label shows and the drawer stays locked closed.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The system info reaches Hawk asynchronously, so it is polled for.
        Wait.until(() -> Hawk.get("systemInfo") != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_tv).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void myAccountIsRefreshedAndTheDrawerUnlockedWhenLoggedIn() throws Exception {
        // Launches the screen for a logged-in user; then the img view shows and the drawer is
        // unlocked.
        MainActivity activity = mainScreenOf(Backend.logIn("drawer"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void aChangedTokenLogsOutToTheLoginScreen() throws Exception {
        UserModel me = Backend.logIn("stale");
        // The stored user is replaced by a copy whose token is changed to old. The start-up check
        // must then clear the user, start LoginActivity and show the password-changed toast.
        JSONObject stale = new JSONObject(new com.google.gson.Gson().toJson(me)).put("mu_token", "old");
        Hawk.put("user", new com.google.gson.Gson().fromJson(stale.toString(), UserModel.class));
        MainActivity activity = start();
        Wait.until(() -> Hawk.get("user") == null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("密码已被修改，请重新登录!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noticesPopUpAndTheUpdateIsOfferedAndDownloaded() {
        MainActivity activity = start();
        // Advances the looper 1100 ms so the delayed notice work runs, then waits for both the
        // notice popup and the update dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && ShadowAlertDialog.getLatestAlertDialog() != null);
        PopupWindow notice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("欢迎来到分享圈，分享你的生活。", ((TextView) notice.getContentView().findViewById(R.id.notice_text)).getText().toString());
        // Confirming with btn_sure must dismiss the notice popup.
        notice.getContentView().findViewById(R.id.btn_sure).performClick();
        assertFalse(notice.isShowing());

        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting the update downloads the file and starts an ACTION_VIEW intent on it; the file
        // at that path must not be empty.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void uploadProgressShowsInTheBar() {
        MainActivity activity = start();
        // The broadcast carries flag 1, a text and progress 0.5, which the bar must show as 50.
        activity.sendBroadcast(new Intent("com.yh.circle.uploadService.message.broadcast")
                .putExtra("com.yh.circle.uploadService.message.flag", 1)
                .putExtra("com.yh.circle.uploadService.extra.text", "图片上传中...")
                .putExtra("com.yh.circle.uploadService.extra.progress", 0.5f));
        // Idling the main looper delivers the broadcast to the activity's receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout).getVisibility());
        assertEquals("图片上传中...", ((TextView) activity.findViewById(R.id.id_textview)).getText().toString());
        assertEquals(50, ((android.widget.ProgressBar) activity.findViewById(R.id.id_progress)).getProgress());
    }

    @Test
    public void aLocationFixIsStoredAndSent() throws Exception {
        UserModel me = Backend.logIn("located");
        // Grants both location permissions before start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = start();
        // locationListener is read by reflection with access forced, and is fed a fix at 22.5,
        // 114.0 directly.
        Field field = MainActivity.class.getDeclaredField("locationListener");
        field.setAccessible(true);
        Location fix = new Location("gps");
        fix.setLatitude(22.5);
        fix.setLongitude(114.0);
        ((AMapLocationListener) field.get(activity)).onLocationChanged(new AMapLocation(fix));
        // The latitude is stored in Hawk as the string 22.5. A new post must then appear in a
        // nearby query for the same point.
        assertEquals("22.5", Hawk.get(LocationEvent.LATITUDE));
        Backend.post(me.getMu_id(), "seen nearby");
        Wait.until(() -> {
            try {
                return Backend.call("/api/lists/nearby", new JSONObject().put("lat", "22.5").put("lng", "114.0").put("page", 1).put("perPage", 50))
                        .getJSONObject("data").getJSONArray("list").toString().contains("seen nearby");
            } catch (Exception e) {
                // Checked failures from the call are rethrown as AssertionError.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void clearingTheVideoCacheEmptiesItsFolder() throws Exception {
        // A 2048-byte file is placed in the video cache folder before start, so the settings row
        // has something to clear.
        File dir = CacheUtils.getVideoCacheDir(RuntimeEnvironment.getApplication());
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "v.mp4"))) {
            out.write(new byte[2048]);
        }
        MainActivity activity = start();
        activity.findViewById(R.id.setting_delete_video_ll).performClick();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After confirming and idling the looper, the size label reads 0.00B and the folder holds
        // no files.
        assertEquals("0.00B", ((TextView) activity.findViewById(R.id.setting_delete_video_tv)).getText().toString());
        assertEquals(0, dir.listFiles().length);
    }

    @Test
    public void backTwiceExits() {
        MainActivity activity = start();
        // The first back press only shows the exit toast and leaves the activity running; the
        // second press finishes it.
        activity.onBackPressed();
        assertEquals("再按一次退出程序 ", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
