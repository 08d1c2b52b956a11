package com.yh.sharecircle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
import com.yh.sharecircle.ui.home.activity.MineInfoActivity;
import com.yh.sharecircle.ui.home.activity.MineNameEditActivity;
import com.yh.sharecircle.ui.home.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** My info, nickname and avatar; clearing the cache and the manual update check in Settings. */
public class ProfileTest extends ScreenTest {

    @Test
    public void myInfoShowsMeAndTheNicknameChanges() throws Exception {
        UserModel me = Backend.logIn("oldname");
        MineInfoActivity info = Launch.start(MineInfoActivity.class);
        assertEquals("oldname", ((TextView) info.findViewById(R.id.name_tv)).getText().toString());
        info.findViewById(R.id.name_rl).performClick();
        Intent editName = shadowOf(info).getNextStartedActivity();
        assertEquals(MineNameEditActivity.class.getName(), editName.getComponent().getClassName());

        MineNameEditActivity edit = Launch.start(MineNameEditActivity.class, editName);
        ((TextView) edit.findViewById(R.id.release_content_et)).setText("newname");
        edit.findViewById(R.id.finish_tv).performClick();
        Wait.until(edit::isFinishing);
        assertEquals("newname", ((UserModel) Hawk.get("user")).getMu_name());
    }

    @Test
    public void aPickedAvatarIsUploadedAndKept() throws Exception {
        Backend.logIn("face");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MineInfoActivity info = Launch.start(MineInfoActivity.class);
        info.findViewById(R.id.avatar_img).performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(PictureSelectorActivity.class.getName(), pick.getComponent().getClassName());

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(new LocalMedia(picture.getPath(), "image/png", 0));
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("extra_result_media", picked));
        Wait.until(() -> ((UserModel) Hawk.get("user")).getMu_avatar().contains("/files/"));
    }

    @Test
    public void settingsClearTheCacheAndOfferTheUpdate() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "c.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        SettingActivity settings = Launch.start(SettingActivity.class);
        settings.findViewById(R.id.setting_delete_ll).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0.00B", ((TextView) settings.findViewById(R.id.setting_delete_tv)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        settings.findViewById(R.id.setting_updatav_ll).performClick();
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(update.isShowing());
    }
}
