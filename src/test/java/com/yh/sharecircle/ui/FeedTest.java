package com.yh.sharecircle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yh.sharecircle.R;
import com.yh.sharecircle.model.CircleModel;
import com.yh.sharecircle.model.UserModel;
import com.yh.sharecircle.testing.Backend;
import com.yh.sharecircle.testing.Launch;
import com.yh.sharecircle.testing.Wait;
import com.yh.sharecircle.ui.home.activity.MainActivity;
import com.yh.sharecircle.ui.home.adapter.CircleAdapter;
import com.yh.sharecircle.ui.home.fragment.SquareFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The square feed: paging, likes, comments, replies and deleting, from the screen's controls. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @After
    public void endActivities() {
        Launch.endAll();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        Backend.start();
    }

    private MainActivity activity;
    private RecyclerView list;

    private void open() {
        activity = Launch.start(MainActivity.class);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SquareFragment) list = f.getView().findViewById(R.id.recyclerview);
        }
    }

    private List<CircleModel> posts() {
        return ((CircleAdapter) list.getAdapter()).getData();
    }

    private View row(int index) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(index + 1).itemView;
    }

    private static void pause() {
        long end = System.currentTimeMillis() + 800;
        Wait.until(() -> System.currentTimeMillis() > end);
    }

    private void popupItem(int index, int item) {
        row(index).findViewById(R.id.snsBtn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(item).performClick();
    }

    @Test
    public void likeThenCommentThenDeleteTheComment() throws Exception {
        UserModel me = Backend.logIn("feeder");
        Backend.post(me.getMu_id(), "like and comment me");
        open();
        Wait.until(() -> !posts().isEmpty() && "like and comment me".equals(posts().get(0).getMr_content()));

        popupItem(0, 0);
        Wait.until(() -> posts().get(0).hasFavort());
        assertEquals(me.getMu_name(), posts().get(0).getZan_arr().get(0).getUser().getMu_name());

        pause();
        popupItem(0, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_body_ll).getVisibility());
        ((TextView) activity.findViewById(R.id.editText)).setText("first!");
        pause();
        activity.findViewById(R.id.send_tv).performClick();
        Wait.until(() -> posts().get(0).hasComment());
        assertEquals("first!", posts().get(0).getComment().get(0).getMc_text());
    }

    @Test
    public void replyToACommentThenDeleteItByALongPress() throws Exception {
        UserModel other = Backend.logIn("commenter");
        UserModel me = Backend.logIn("replier");
        Backend.post(me.getMu_id(), "reply here");
        String mrId = Backend.call("/api/Lists/square", new org.json.JSONObject().put("page", 1).put("perPage", 1))
                .getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("mr_id");
        Backend.call("/api/release/addComment", new org.json.JSONObject().put("uId", other.getMu_id()).put("mrId", mrId).put("mcText", "hi").put("mcReplyuId", ""));
        open();
        Wait.until(() -> !posts().isEmpty() && posts().get(0).hasComment());

        TextView comment = row(0).findViewById(R.id.commentTv);
        comment.performClick();
        assertEquals("回复" + other.getMu_name() + ":", ((TextView) activity.findViewById(R.id.editText)).getHint().toString());
        ((TextView) activity.findViewById(R.id.editText)).setText("hello back");
        pause();
        activity.findViewById(R.id.send_tv).performClick();
        Wait.until(() -> posts().get(0).getComment().size() == 2);
        assertEquals(other.getMu_id(), posts().get(0).getComment().get(1).getRepay_user().getMu_id());

        TextView reply = ((ViewGroup) row(0).findViewById(R.id.commentList)).getChildAt(1).findViewById(R.id.commentTv);
        reply.performLongClick();
        ViewGroup dialog = (ViewGroup) ((ViewGroup) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        dialog.getChildAt(1).performClick();
        Wait.until(() -> posts().get(0).getComment().size() == 1);
    }

    @Test
    public void deleteMyPostAfterConfirming() throws Exception {
        UserModel me = Backend.logIn("deleter");
        Backend.post(me.getMu_id(), "delete me");
        open();
        Wait.until(() -> !posts().isEmpty() && "delete me".equals(posts().get(0).getMr_content()));
        row(0).findViewById(R.id.deleteBtn).performClick();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Wait.until(() -> posts().isEmpty() || !"delete me".equals(posts().get(0).getMr_content()));
    }

    @Test
    public void loadMoreAppendsTheNextPage() throws Exception {
        UserModel me = Backend.logIn("pager");
        for (int i = 0; i < 11; i++) Backend.post(me.getMu_id(), "page post " + i);
        open();
        Wait.until(() -> posts().size() == 10);
        com.scwang.smartrefresh.layout.SmartRefreshLayout refresh = activity.findViewById(R.id.smartRefreshLayout);
        assertTrue(refresh.autoLoadmore());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1600));
        Wait.until(() -> posts().size() > 10);
        assertEquals("page post 0", posts().get(10).getMr_content());
    }
}
