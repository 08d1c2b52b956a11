/*
 * Checks three settings features, with the app's stored state set up directly beforehand. The app
 * lock depends on the usePassWdLogin preference and a secret_key in Hawk. Feedback is sent to the
 * backend. The play line choice is read back as a VIP type. The lock test relies on order: main is
 * started while a key exists, so it asks for that key; then the key is deleted, so the settings
 * switch leads to setting a new one.
 */
package com.yh.sharecircle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.mylibrary.utils.SharedPreferencesUtil;
import com.orhanobut.hawk.Hawk;
import com.yh.sharecircle.R;
import com.yh.sharecircle.activity.LockSetActivity;
import com.yh.sharecircle.model.UserModel;
import com.yh.sharecircle.testing.Backend;
import com.yh.sharecircle.testing.Launch;
import com.yh.sharecircle.testing.ScreenTest;
import com.yh.sharecircle.testing.Wait;
import com.yh.sharecircle.ui.home.activity.FeedBackActivity;
import com.yh.sharecircle.ui.home.activity.MainActivity;
import com.yh.sharecircle.ui.home.activity.PlayLineActivity;
import com.yh.sharecircle.ui.home.activity.SettingActivity;
import com.yh.sharecircle.utils.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Settings: the app lock, feedback and the play line. */
public class SettingsTest extends ScreenTest {

    @Test
    public void theLockAsksForItsKeyAtStartAndTheSwitchSetsANewOne() {
        // With the lock preference on and a key stored, starting main queues LockSetActivity.
        SharedPreferencesUtil.getInstance().putBoolean("usePassWdLogin", true);
        Hawk.put("secret_key", "1234");
        MainActivity main = Launch.start(MainActivity.class);
        Intent lock = shadowOf(main).getNextStartedActivity();
        assertEquals(LockSetActivity.class.getName(), lock.getComponent().getClassName());
        // setup takes the lock screen from the queued intent through create, start and resume.
        LockSetActivity unlock = Robolectric.buildActivity(LockSetActivity.class, lock).setup().get();
        ((TextView) unlock.findViewById(R.id.lock_key_et)).setText("9999");
        unlock.findViewById(R.id.lock_bt).performClick();
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        ((TextView) unlock.findViewById(R.id.lock_key_et)).setText("1234");
        unlock.findViewById(R.id.lock_bt).performClick();
        // A wrong key shows a toast and keeps the lock up; only the matching key finishes it.
        assertTrue(unlock.isFinishing());

        // Without a stored key, the switch opens the lock screen with isChangeKey true. Entering
        // the same four digits in both fields stores them as the new key.
        Hawk.delete("secret_key");
        SettingActivity settings = Launch.start(SettingActivity.class);
        settings.findViewById(R.id.switch_button).performClick();
        Intent set = shadowOf(settings).getNextStartedActivity();
        assertTrue(set.getBooleanExtra("isChangeKey", false));
        LockSetActivity setKey = Robolectric.buildActivity(LockSetActivity.class, set).setup().get();
        ((TextView) setKey.findViewById(R.id.lock_key_et)).setText("5678");
        ((TextView) setKey.findViewById(R.id.lock_key_again_et)).setText("5678");
        setKey.findViewById(R.id.lock_bt).performClick();
        assertEquals("5678", Hawk.get("secret_key"));
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
        Backend.logIn("critic");
        FeedBackActivity feedback = Launch.start(FeedBackActivity.class);
        // An empty feedback is refused with a toast. A filled one is sent, after which the screen
        // finishes and thanks the user.
        feedback.findViewById(R.id.feedback_bt).performClick();
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) feedback.findViewById(R.id.feedback_et)).setText("more colours please");
        feedback.findViewById(R.id.feedback_bt).performClick();
        Wait.until(feedback::isFinishing);
        assertEquals("感谢您的反馈!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyAVipTakesTheVipLine() throws Exception {
        UserModel me = Backend.logIn("liner");
        PlayLineActivity lines = Launch.start(PlayLineActivity.class);
        // A non-VIP user tapping the VIP line gets a members-only toast, and the type stays "1".
        lines.findViewById(R.id.line_vip_rb).performClick();
        assertEquals("VIP线路仅限会员使用", ShadowToast.getTextOfLatestToast());
        assertEquals("1", UserUtils.getVipType());

        // The user is marked VIP and written back to Hawk under "user". From then on the normal
        // line keeps the type at "1" and the VIP line sets it to "2".
        me.setIs_vip("1");
        Hawk.put("user", me);
        lines.findViewById(R.id.line_normal_rb).performClick();
        assertEquals("1", UserUtils.getVipType());
        lines.findViewById(R.id.line_vip_rb).performClick();
        assertEquals("2", UserUtils.getVipType());
    }
}
