/*
 * Drives the profile and settings screens under Robolectric. A logged-in user opens their own info
 * from the main screen's drawer, renames themselves and picks a new avatar; then the cache is
 * cleared and an update is asked for in Settings. Results are checked in up to three places: the
 * screen itself, the user stored in Hawk under "user", and the drawer of the still-open main
 * screen, so a change must reach all of them. Each started activity is taken from the shadow's
 * queue with getNextStartedActivity and launched by hand, so every step depends on the click
 * before it having queued exactly that intent.
 */
package com.yh.sharecircle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.orhanobut.hawk.Hawk;
import com.yh.sharecircle.R;
import com.yh.sharecircle.model.UserModel;
import com.yh.sharecircle.testing.Backend;
import com.yh.sharecircle.testing.Launch;
import com.yh.sharecircle.testing.ScreenTest;
import com.yh.sharecircle.testing.Wait;
import com.yh.sharecircle.ui.home.activity.MainActivity;
import com.yh.sharecircle.ui.home.activity.MineInfoActivity;
import com.yh.sharecircle.ui.home.activity.MineNameEditActivity;
import com.yh.sharecircle.ui.home.activity.SettingActivity;
import com.yh.sharecircle.utils.UserUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** My info, nickname and avatar; clearing the cache and the manual update check in Settings. */
public class ProfileTest extends ScreenTest {

    @Test
    public void myInfoShowsMeAndTheNicknameChanges() throws Exception {
        MainActivity main = myInfoFromTheDrawer(Backend.logIn("oldname"));
        // Tapping the drawer avatar queued the info screen. It is launched on top of main, so main
        // stays alive and its drawer can be checked at the end.
        MineInfoActivity info = Launch.cover(main, shadowOf(main).getNextStartedActivity());
        // The info screen shows the logged-in name with a "~" after it, while the edited name
        // further down is expected without one.
        assertEquals("oldname~", text(info, R.id.name_tv));
        info.findViewById(R.id.name_rl).performClick();
        Intent editName = shadowOf(info).getNextStartedActivity();
        assertEquals(MineNameEditActivity.class.getName(), editName.getComponent().getClassName());

        MineNameEditActivity edit = Launch.cover(info, editName);
        ((TextView) edit.findViewById(R.id.release_content_et)).setText("newname");
        edit.findViewById(R.id.finish_tv).performClick();
        // The save completes after the click returns, so the test waits for the edit screen to
        // finish before bringing info back. Info must then show the new name.
        Wait.until(edit::isFinishing);
        Launch.uncover(edit, info);
        // The new name has to reach the stored user, the info screen and the drawer of the main
        // screen that was never restarted.
        assertEquals("newname", ((UserModel) Hawk.get("user")).getMu_name());
        assertEquals("newname", text(info, R.id.name_tv));
        assertEquals("newname", text(main, R.id.drawer_name_tv));
    }

    /** The main screen with my account shown in its drawer, and its avatar tapped. */
    private static MainActivity myInfoFromTheDrawer(UserModel me) throws Exception {
        MainActivity main = mainScreenOf(me);
        main.findViewById(R.id.drawer_avatar_img).performClick();
        return main;
    }

    @Test
    public void aPickedAvatarIsUploadedAndKept() throws Exception {
        MainActivity main = myInfoFromTheDrawer(Backend.logIn("face"));
        MineInfoActivity info = Launch.cover(main, shadowOf(main).getNextStartedActivity());
        info.findViewById(R.id.avatar_img).performClick();
        // the first time, the system asks; one grant opens one picker
        ShadowActivity.PermissionsRequest asked = shadowOf(info).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        info.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent pick = null;
        int pickers = 0;
        // Drains every queued start and counts only picker starts, so a second picker opened by
        // the same grant makes the count of one fail.
        for (Intent started; (started = shadowOf(info).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && PictureSelectorActivity.class.getName().equals(started.getComponent().getClassName())) {
                pick = started;
                pickers++;
            }
        }
        assertEquals(1, pickers);

        // The picked picture is a four-byte file in the app's cache directory.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(new LocalMedia(picture.getPath(), "image/png", 0));
        // Hands the picker's answer back the way the picker does: a LocalMedia list under
        // extra_result_media.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("extra_result_media", picked));
        // The upload counts as done once the stored avatar is a server path containing /files/.
        // The drawer's avatar view must then be tagged with that same URL.
        Wait.until(() -> ((UserModel) Hawk.get("user")).getMu_avatar().contains("/files/"));
        assertEquals(UserUtils.getUserInfo().getMu_avatar(), main.findViewById(R.id.drawer_avatar_img).getTag());
    }

    @Test
    public void settingsClearTheCacheAndOfferTheUpdate() throws Exception {
        // A 4096-byte file gives the cache a nonzero size before Settings opens, so the later
        // 0.00B shows a real change.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "c.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        SettingActivity settings = Launch.start(SettingActivity.class);
        settings.findViewById(R.id.setting_delete_ll).performClick();
        // The delete row asks for confirmation first. Pressing the positive button and idling the
        // main looper lets the clear run and post its success toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0.00B", ((TextView) settings.findViewById(R.id.setting_delete_tv)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        settings.findViewById(R.id.setting_updatav_ll).performClick();
        // The update check answers later, so the test waits for a dialog that both exists and is
        // showing. The latest dialog is null until one is created.
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(update.isShowing());
    }
}
