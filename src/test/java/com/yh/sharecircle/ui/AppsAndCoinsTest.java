/*
 * Checks app details and downloads, coin top-ups, VIP bought with coins or with a code, and the
 * help questions, against the server that Backend starts in this JVM. Billing's switches steer the
 * server: answerPaid sets whether a top-up counts as paid, and issueCode makes a code valid for a
 * number of days. Options are chosen by laying a screen's list out and clicking a row's "out_ll".
 * The stored user, read through UserUtils, and the server's own user data are used to confirm VIP
 * changes.
 */
package com.yh.sharecircle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.yh.sharecircle.R;
import com.yh.sharecircle.model.UserModel;
import com.yh.sharecircle.testing.Backend;
import com.yh.sharecircle.testing.Launch;
import com.yh.sharecircle.testing.ScreenTest;
import com.yh.sharecircle.testing.Wait;
import com.yh.sharecircle.ui.download.DownloadListActivity;
import com.yh.sharecircle.ui.home.activity.AppDetailsActivity;
import com.yh.sharecircle.ui.home.activity.ExChangeActivity;
import com.yh.sharecircle.ui.home.activity.FQAActivity;
import com.yh.sharecircle.ui.home.activity.MainActivity;
import com.yh.sharecircle.ui.home.activity.RechargeActivity;
import com.yh.sharecircle.utils.UserUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sharecircle.server.Billing;

/** An app's details and my downloads, topping up coins, VIP for coins or a code, the questions. */
public class AppsAndCoinsTest extends ScreenTest {

    /**
     * Puts the payment answer back to unpaid after each test, so that only a test that sets paid
     * sees paid top-ups.
     */
    @After
    public void answerUnpaidAgain() {
        Billing.answerPaid(false);
    }

    private static void waitForToast(String text) {
        Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anAppsDetailsShowItsScreenshotsAndItsDownloadJoinsMyDownloads() {
        AppDetailsActivity details = Launch.start(AppDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppDetailsActivity.class).putExtra("ma_id", "2"));
        // The title is filled in once the app's details arrive; the list holds its two
        // screenshots.
        Wait.until(() -> "相册".equals(text(details, R.id.head_title)));
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        details.findViewById(R.id.btn_download).performClick();
        waitForToast("下载完成");

        DownloadListActivity downloads = Launch.start(DownloadListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DownloadListActivity.class).putExtra("isDownloaded", false));
        // The downloads list is laid out so rows exist; the app just downloaded is its first row,
        // and tapping it starts an install intent for a non-empty file.
        RecyclerView list = laidOut(downloads);
        assertEquals("相册", ((TextView) list.getChildAt(0).findViewById(R.id.app_tv)).getText().toString());
        Backend.tap(list, list.getChildAt(0));
        Intent install = shadowOf(downloads).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
    }

    /**
     * Rows have views only after layout, so the list is laid out before the chosen row's "out_ll"
     * is clicked.
     */
    private static void choose(Activity activity, int option) {
        RecyclerView list = laidOut(activity);
        list.getChildAt(option).findViewById(R.id.out_ll).performClick();
    }

    @Test
    public void coinsComeOnlyFromAPaidTopUpAndBuyVipUntilTooFewAreLeft() throws Exception {
        Backend.logIn("spender");
        RechargeActivity recharge = Launch.start(RechargeActivity.class);
        Wait.until(() -> "我的金币：0".equals(text(recharge, R.id.coin_tv)));
        choose(recharge, 2);
        recharge.findViewById(R.id.btn_buy).performClick();
        // Billing still answers unpaid, so buying option 2 ends with this toast and the coins stay
        // at 0.
        waitForToast("支付未完成");
        assertEquals("我的金币：0", text(recharge, R.id.coin_tv));

        // With paid answers, the same option 2 gives 1000 coins.
        Billing.answerPaid(true);
        recharge.findViewById(R.id.btn_buy).performClick();
        waitForToast("充值成功");
        assertEquals("我的金币：1000", text(recharge, R.id.coin_tv));

        ExChangeActivity exchange = Launch.start(ExChangeActivity.class);
        Wait.until(() -> "我的金币：1000".equals(text(exchange, R.id.coin_tv)));
        // Option 1 takes 800 coins, from 1000 down to 200, and makes the stored user VIP; a second
        // buy with 200 left is refused.
        choose(exchange, 1);
        exchange.findViewById(R.id.btn_buy).performClick();
        waitForToast("兑换成功");
        assertEquals("我的金币：200", text(exchange, R.id.coin_tv));
        assertEquals("1", UserUtils.getUserInfo().getIs_vip());
        exchange.findViewById(R.id.btn_buy).performClick();
        waitForToast("金币不足，请先充值");
    }

    @Test
    public void onlyAnIssuedActivationCodeMakesMeVipAndOnlyOnce() throws Exception {
        UserModel me = Backend.logIn("redeemer");
        // mainScreenOf returns once the drawer shows the server's user, so the main screen has
        // loaded before the exchange screen covers it.
        MainActivity main = mainScreenOf(me);
        main.findViewById(R.id.exchange_ll).performClick();
        ExChangeActivity exchange = Launch.cover(main, shadowOf(main).getNextStartedActivity());
        TextView code = exchange.findViewById(R.id.acode_text);
        exchange.findViewById(R.id.btn_exchange).performClick();
        // An empty code is refused before any dialog or request.
        assertEquals("请输入激活码", ShadowToast.getTextOfLatestToast());
        Billing.issueCode("TEST-CODE-1", 30);
        // An unknown code is refused, the issued code works once, and the same code is then
        // refused as used. Each try needs its dialog confirmed, and ShadowToast.reset makes each
        // wait see only the toast of its own try.
        for (String[] tried : new String[][]{{"VIP30-0001", "兑换码无效"}, {"TEST-CODE-1", "兑换成功"}, {"TEST-CODE-1", "该兑换码已被使用"}}) {
            String expected = tried[1];
            code.setText(tried[0]);
            exchange.findViewById(R.id.btn_exchange).performClick();
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            waitForToast(expected);
            ShadowToast.reset();
        }
        // The server's own user data must show VIP too.
        assertEquals("1", Backend.call("/api/users/userdata", new org.json.JSONObject().put("uId", me.getMu_id())).getJSONObject("data").getString("is_vip"));
        exchange.onBackPressed();
        // Leaving the exchange screen brings the main screen back, which then shows the VIP badge
        // and an expiry line.
        Launch.uncover(exchange, main);
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.user_vip_img).getVisibility());
        assertTrue(text(main, R.id.drawer_vip_data_tv).startsWith("VIP到期时间:"));
    }

    @Test
    public void aCodeRedeemedAsILeaveStillMakesMeVip() throws Exception {
        UserModel me = Backend.logIn("hasty");
        MainActivity main = mainScreenOf(me);
        main.findViewById(R.id.exchange_ll).performClick();
        ExChangeActivity exchange = Launch.cover(main, shadowOf(main).getNextStartedActivity());
        Billing.issueCode("TEST-CODE-2", 30);
        ((TextView) exchange.findViewById(R.id.acode_text)).setText("TEST-CODE-2");
        exchange.findViewById(R.id.btn_exchange).performClick();
        // With replies held, the code is confirmed and its request is seen in flight; the screen
        // is then left and the main screen brought back before the server answers.
        Backend.holdingReplies(() -> {
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Wait.until(() -> Backend.asked("/api/exchange/exVipCard"));
            exchange.onBackPressed();
            Launch.uncover(exchange, main);
        });
        // The answer that comes after leaving still makes the stored user VIP, and the main screen
        // shows the badge.
        Wait.until(() -> "1".equals(UserUtils.getUserInfo().getIs_vip()));
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.user_vip_img).getVisibility());
    }

    @Test
    public void aQuestionShowsItsAnswerOnATap() {
        FQAActivity help = Launch.start(FQAActivity.class);
        // The three questions come from the server; tapping the second row opens a dialog with its
        // answer as the message.
        Wait.until(() -> ((RecyclerView) help.findViewById(R.id.recyclerview)).getAdapter().getItemCount() == 3);
        laidOut(help).getChildAt(1).performClick();
        AlertDialog answer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("在“充值”中购买金币。", ((TextView) answer.findViewById(android.R.id.message)).getText().toString());
    }
}
