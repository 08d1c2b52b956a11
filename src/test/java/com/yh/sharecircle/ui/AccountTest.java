/*
 * Drives the account screens in Robolectric against the server that Backend starts in this JVM.
 * Each test starts or covers activities through Launch, types into fields and clicks buttons. It
 * then checks a toast, a finishing screen or the user kept under the Hawk key "user". Replies to
 * the app's requests come on other threads, so every check that follows a request waits through
 * Wait rather than asserting at once. One test uses Backend.holdingReplies to drop a request while
 * it is still in flight.
 */
package com.yh.sharecircle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.yh.sharecircle.R;
import com.yh.sharecircle.model.UserModel;
import com.yh.sharecircle.testing.Backend;
import com.yh.sharecircle.testing.Launch;
import com.yh.sharecircle.testing.ScreenTest;
import com.yh.sharecircle.testing.Wait;
import com.yh.sharecircle.ui.home.activity.LoginActivity;
import com.yh.sharecircle.ui.home.activity.MainActivity;
import com.yh.sharecircle.ui.home.activity.SettingActivity;
import com.yh.sharecircle.ui.home.activity.UpdatePswActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in, registering, changing the password and logging out. */
public class AccountTest extends ScreenTest {

    /**
     * Sets the field's text directly, with no key events; the button handlers then read it as
     * typed input.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneLogsIn() throws Exception {
        // The user is made straight on the server, not through the app, so the app has to log in
        // with its email and "secret1".
        JSONObject user = Backend.register("login");
        MainActivity main = Launch.start(MainActivity.class);
        main.findViewById(R.id.login_tv).performClick();
        // Launch.cover pauses the main screen and, unless the login window is translucent, stops
        // it, so that uncover can later bring it back as Android would.
        LoginActivity login = Launch.cover(main, shadowOf(main).getNextStartedActivity());
        login.findViewById(R.id.login_bt).performClick();
        // An empty form is refused before any request is sent, so this toast can be asserted
        // without waiting.
        assertEquals("请输入邮箱和密码", ShadowToast.getTextOfLatestToast());

        type(login, R.id.login_email_et, user.getString("mu_email"));
        type(login, R.id.login_psw_et, "wrong12");
        login.findViewById(R.id.login_bt).performClick();
        // The wrong password is checked by the server, and its reply comes on another thread, so
        // the toast has to be waited for.
        Wait.until(() -> "邮箱或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(login, R.id.login_psw_et, "secret1");
        login.findViewById(R.id.login_bt).performClick();
        // A successful login finishes the screen; only after that is the stored user compared with
        // the registered one.
        Wait.until(login::isFinishing);
        assertEquals(user.getString("mu_id"), ((UserModel) Hawk.get("user")).getMu_id());
        Launch.uncover(login, main);
        // No wait comes before this check: the name must already be in the drawer once the main
        // screen has restarted and resumed.
        assertEquals("login", text(main, R.id.drawer_name_tv));
    }

    @Test
    public void registeringLogsInAndAnEmptyFormIsRefused() {
        LoginActivity login = Launch.start(LoginActivity.class);
        // The register form belongs to the same activity; idling the looper lets the switch to it
        // settle before its button is clicked.
        login.findViewById(R.id.go_regist_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.regist_bt).performClick();
        // Empty fields are refused at once, without a request.
        assertEquals("信息不能为空!", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();

        type(login, R.id.regist_email_tv, "typo@example");
        login.findViewById(R.id.et_clean).performClick();
        assertEquals("", ((TextView) login.findViewById(R.id.regist_email_tv)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.regist_psw_img).performClick();
        // The eye toggle writes "pwsw_img" to Hawk; reading it with a default of true proves that
        // it was stored as false.
        assertEquals(false, Hawk.get("pwsw_img", true));
        shadowOf(Looper.getMainLooper()).idle();
        type(login, R.id.regist_email_tv, "new" + System.nanoTime() + "@example.com");
        type(login, R.id.regist_psw_et, "secret1");
        type(login, R.id.regist_name_tv, "newbie");
        // While replies are held, the click's register request is seen running in the app's own
        // OkHttp dispatcher and is cancelled there. The app therefore sees a failed call, not a
        // server answer.
        Backend.holdingReplies(() -> {
            login.findViewById(R.id.regist_bt).performClick();
            Wait.until(() -> Backend.asked("/api/users/register"));
            com.mylibrary.okhttputils.OkHttpUtils.getInstance().getOkHttpClient().dispatcher().cancelAll(); // the connection drops
        });
        Wait.until(() -> "注册失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast, the latest dialog, which is the loading one, has to be closed.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        type(login, R.id.regist_email_tv, "new" + System.nanoTime() + "@example.com"); // the server may have taken the first
        login.findViewById(R.id.regist_bt).performClick();
        // A successful registration finishes the screen and keeps the new user, with the typed
        // name, as the logged-in one.
        Wait.until(login::isFinishing);
        assertEquals("注册成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("newbie", ((UserModel) Hawk.get("user")).getMu_name());
    }

    @Test
    public void changingThePasswordChecksTheOldOne() throws Exception {
        // logIn keeps the user in Hawk, so the password screen acts for it, and its old password
        // is "secret1".
        Backend.logIn("changer");
        UpdatePswActivity screen = Launch.start(UpdatePswActivity.class);
        type(screen, R.id.password_old_et, "wrong12");
        type(screen, R.id.password_new_et, "newpass1");
        type(screen, R.id.password_confirm_et, "newpass1");
        screen.findViewById(R.id.update_psw_bt).performClick();
        Wait.until(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(screen, R.id.password_old_et, "secret1");
        // Passes 600 ms of real time so that the app's double-tap guard, which counts wall-clock
        // time, lets the second click through.
        pause(600);
        screen.findViewById(R.id.update_psw_bt).performClick();
        Wait.until(() -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loggingOutForgetsTheUser() throws Exception {
        Backend.logIn("leaver");
        SettingActivity settings = Launch.start(SettingActivity.class);
        settings.findViewById(R.id.logout_bt).performClick();
        // Logging out asks for confirmation first; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the confirmation posted before the stored user and the screen are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Hawk.get("user"));
        assertTrue(settings.isFinishing());
    }
}
