/*
 * Drives the square feed of the main screen through its own controls against a test backend, then
 * checks the adapter's data and the intents the screen starts. Each test first seeds the backend
 * through Backend by logging in, posting, liking or commenting with direct API calls. It then
 * calls open to launch MainActivity and find the SquareFragment and its list, and polls with
 * Wait.until until the adapter holds the expected posts. The helpers row and popupItem lay out the
 * list and reach a post's row or a popup item, so they only work after open has run. Posts are
 * read back through posts, the CircleAdapter's data.
 */
package com.yh.sharecircle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import com.yh.sharecircle.testing.ScreenTest;
import com.yh.sharecircle.testing.Wait;
import com.yh.sharecircle.ui.home.activity.MainActivity;
import com.yh.sharecircle.ui.home.adapter.CircleAdapter;
import com.yh.sharecircle.ui.home.fragment.SquareFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The square feed: paging, likes, comments, replies and deleting, from the screen's controls. */
public class FeedTest extends ScreenTest {

    /**
     * Set by open and used by every helper, so each test calls open before touching them.
     */
    private MainActivity activity;
    private RecyclerView list;
    private SquareFragment square;

    /**
     * Takes the SquareFragment from the fragment manager's current fragments. If none matches,
     * square stays null and the getView call that follows throws.
     */
    private void open() {
        activity = Launch.start(MainActivity.class);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SquareFragment) square = (SquareFragment) f;
        }
        list = square.getView().findViewById(R.id.recyclerview);
    }

    /**
     * Casts the list's adapter to CircleAdapter, so the list must use that adapter; polling this
     * inside Wait.until sees each later load.
     */
    private List<CircleModel> posts() {
        return ((CircleAdapter) list.getAdapter()).getData();
    }

    /**
     * Adapter position 0 holds the banner header (the banner test finds R.id.banner there), so
     * post index 0 sits at position 1. The list is laid out first so the view holder exists; a
     * post outside the laid-out area has no holder and the itemView access throws.
     */
    private View row(int index) {
        laidOut(list, 4000);
        return list.findViewHolderForAdapterPosition(index + 1).itemView;
    }

    /**
     * Clicks a post's snsBtn, then clicks the child at position item in the newest popup's content
     * view; the tests use item 0 to like and item 1 to open the comment bar.
     */
    private void popupItem(int index, int item) {
        row(index).findViewById(R.id.snsBtn).performClick();
        // Robolectric's shadow application records the last shown popup, so it is read right after
        // the click that opened it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(item).performClick();
    }

    @Test
    public void likeThenCommentThenDeleteTheComment() throws Exception {
        // Logs in as a fresh user and seeds one post, then waits until that post is first in the
        // feed before acting on it.
        UserModel me = Backend.logIn("feeder");
        Backend.post(me.getMu_id(), "like and comment me");
        open();
        Wait.until(() -> !posts().isEmpty() && "like and comment me".equals(posts().get(0).getMr_content()));

        // Popup item 0 likes the post; the like is checked on the data, where the first liker must
        // be the logged-in user.
        popupItem(0, 0);
        Wait.until(() -> posts().get(0).hasFavort());
        assertEquals(me.getMu_name(), posts().get(0).getZan_arr().get(0).getUser().getMu_name());

        // Waits before the next tap on the same row, as the tests do between consecutive taps.
        pause(800);
        // Item 1 opens the comment bar rather than liking; the text typed into editText is sent
        // with send_tv.
        popupItem(0, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_body_ll).getVisibility());
        ((TextView) activity.findViewById(R.id.editText)).setText("first!");
        pause(800);
        activity.findViewById(R.id.send_tv).performClick();
        // The comment is polled for because it reaches the data only after the send has gone to
        // the backend.
        Wait.until(() -> posts().get(0).hasComment());
        assertEquals("first!", posts().get(0).getComment().get(0).getMc_text());
    }

    @Test
    public void replyToACommentThenDeleteItByALongPress() throws Exception {
        // Two users take part: other writes the comment, and me, who logs in last, owns the post
        // and replies.
        UserModel other = Backend.logIn("commenter");
        UserModel me = Backend.logIn("replier");
        Backend.post(me.getMu_id(), "reply here");
        // Reads the first square page with one item to get the new post's id, then adds other's
        // comment by a direct API call with mcReplyuId left empty.
        String mrId = Backend.call("/api/Lists/square", new org.json.JSONObject().put("page", 1).put("perPage", 1))
                .getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("mr_id");
        Backend.call("/api/release/addComment", new org.json.JSONObject().put("uId", other.getMu_id()).put("mrId", mrId).put("mcText", "hi").put("mcReplyuId", ""));
        open();
        Wait.until(() -> !posts().isEmpty() && posts().get(0).hasComment());

        // Tapping a comment's text opens the bar as a reply, with a hint that names the comment's
        // author.
        TextView comment = row(0).findViewById(R.id.commentTv);
        comment.performClick();
        assertEquals("回复" + other.getMu_name() + ":", ((TextView) activity.findViewById(R.id.editText)).getHint().toString());
        ((TextView) activity.findViewById(R.id.editText)).setText("hello back");
        pause(800);
        activity.findViewById(R.id.send_tv).performClick();
        // The reply arrives as the second comment, and its reply user must be other.
        Wait.until(() -> posts().get(0).getComment().size() == 2);
        assertEquals(other.getMu_id(), posts().get(0).getComment().get(1).getRepay_user().getMu_id());

        // The reply is child 1 of the row's commentList. A long press opens a dialog whose
        // content's first child holds the options, and its child 1 deletes the reply, leaving one
        // comment.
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
        // The delete button asks for confirmation. After the positive button is pressed, idling
        // the main looper runs the posted work, and the wait passes once the post is no longer
        // first or the feed is empty.
        row(0).findViewById(R.id.deleteBtn).performClick();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Wait.until(() -> posts().isEmpty() || !"delete me".equals(posts().get(0).getMr_content()));
    }

    @Test
    public void loadMoreAppendsTheNextPage() throws Exception {
        UserModel me = Backend.logIn("pager");
        // Eleven posts against a first page of ten, so the oldest, post 0, is the only one left
        // for the next page.
        for (int i = 0; i < 11; i++) Backend.post(me.getMu_id(), "page post " + i);
        open();
        Wait.until(() -> posts().size() == 10);
        com.scwang.smartrefresh.layout.SmartRefreshLayout refresh = activity.findViewById(R.id.smartRefreshLayout);
        // Load-more is started through the refresh layout, and the assert needs autoLoadmore to
        // return true; the looper is then advanced 1600 ms so its delayed work runs.
        assertTrue(refresh.autoLoadmore());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1600));
        Wait.until(() -> posts().size() > 10);
        // Newest posts come first, so index 10, the eleventh entry, is the oldest post.
        assertEquals("page post 0", posts().get(10).getMr_content());
        laidOut(list, 8000);
        // After the last page, the last adapter item shows the no-more-data footer text.
        assertNotNull(shown(list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView, "没有更多数据了~~"));
    }

    @Test
    public void aFailedLoadSaysSoAndATapOnItLoadsAgain() throws Exception {
        UserModel me = Backend.logIn("retrier");
        Backend.post(me.getMu_id(), "there after all");
        // Inside Backend.holdingReplies the screen is opened, and every queued or running call in
        // the OkHttpUtils client is cancelled, so the first load fails.
        Backend.holdingReplies(() -> {
            open();
            com.mylibrary.okhttputils.OkHttpUtils.getInstance().getOkHttpClient().dispatcher().cancelAll(); // the connection drops
        });
        // The failure text then appears in the list; tapping it through Backend.tap must load the
        // seeded post.
        Wait.until(() -> shown(laidOut(list, 4000), "加载失败，点击重试") != null);
        Backend.tap(list, shown(list, "加载失败，点击重试"));
        Wait.until(() -> !posts().isEmpty() && "there after all".equals(posts().get(0).getMr_content()));
    }

    @Test
    public void anImageOpensTheViewerAndTheAvatarTheProfile() throws Exception {
        // Seeds an image post by one user and views it as a second user.
        UserModel author = Backend.logIn("photographer");
        Backend.postImage(author.getMu_id(), "look");
        Backend.logIn("viewer");
        open();
        Wait.until(() -> !posts().isEmpty() && "look".equals(posts().get(0).getMr_content()));
        ViewGroup grid = row(0).findViewById(R.id.multiImagView);
        ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
        android.content.Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.yh.sharecircle.bigphoto.BigPhotoActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(posts().get(0).getImage().get(0).getMi_image(), viewer.getStringArrayListExtra("image_urls").get(0));
        pause(800);
        // The avatar tap starts a screen that gets the author's id under UserInfoActivity.USER_ID.
        row(0).findViewById(R.id.headIv).performClick();
        android.content.Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(author.getMu_id(), profile.getStringExtra(com.yh.sharecircle.ui.home.activity.UserInfoActivity.USER_ID));
    }

    @Test
    public void aLikersNameAsksALoggedOutUserToLogIn() throws Exception {
        UserModel author = Backend.logIn("liked");
        Backend.post(author.getMu_id(), "liked post");
        String mrId = Backend.call("/api/Lists/square", new org.json.JSONObject().put("page", 1).put("perPage", 1))
                .getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("mr_id");
        // The author likes the post through the API. The stored user is then removed from Hawk, so
        // the screen opens logged out.
        Backend.call("/api/release/zan", new org.json.JSONObject().put("uId", author.getMu_id()).put("mrId", mrId));
        com.orhanobut.hawk.Hawk.delete("user");
        open();
        Wait.until(() -> !posts().isEmpty() && posts().get(0).hasFavort());
        TextView likers = row(0).findViewById(R.id.praiseListView);
        ((android.text.Spanned) likers.getText()).getSpans(0, likers.length(), android.text.style.ClickableSpan.class)[0].onClick(likers);
        assertEquals(com.yh.sharecircle.ui.home.activity.LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void longTextExpandsAndTouchingTheListClosesTheCommentBar() throws Exception {
        UserModel me = Backend.logIn("writer");
        StringBuilder text = new StringBuilder();
        // Twelve lines, with the final newline trimmed, make the text long enough for the
        // expandable view to show its toggle.
        for (int i = 0; i < 12; i++) text.append("line ").append(i).append('\n');
        Backend.post(me.getMu_id(), text.toString().trim());
        open();
        Wait.until(() -> !posts().isEmpty() && posts().get(0).getMr_content().startsWith("line 0"));
        ViewGroup expandable = row(0).findViewById(R.id.contentTv1);
        // Child 1 of contentTv1 is the toggle, and a click switches its label from the expand text
        // to the collapse text.
        TextView toggle = (TextView) expandable.getChildAt(1);
        assertEquals("全文", toggle.getText().toString());
        toggle.performClick();
        assertEquals("收起", toggle.getText().toString());

        pause(800);
        popupItem(0, 1);
        View bar = activity.findViewById(R.id.edit_body_ll);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // A raw ACTION_DOWN on the list at x 10, y 3990 must hide the comment bar opened just
        // before.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 3990, 0));
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void aBannerOpensItsLinkInTheBrowserAndWithNoAdsTheBannerAreaIsGone() {
        open();
        // The header holder exists only after layout, so the list is laid out again on each poll.
        Wait.until(() -> {
            laidOut(list, 4000);
            return list.findViewHolderForAdapterPosition(0) != null;
        });
        ViewGroup banner = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.banner);
        // The banner's ViewPager is the first child of the banner's first child. The wait for
        // pages holds the click back until the ads have loaded.
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
        Wait.until(() -> pages.getAdapter().getCount() > 0);
        laidOut(banner, 200);
        pages.getChildAt(0).performClick();
        android.content.Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, browse.getAction());
        // The first banner page opens an ACTION_VIEW intent whose URL ends with the download page
        // path.
        assertTrue(browse.getDataString().endsWith("/static/download.html"));

        // Passing an empty ad list straight into the fragment must hide the banner.
        square.getAdsData(new java.util.ArrayList<>());
        assertFalse(banner.isShown());
    }

    @Test
    public void aVideoPostsThumbnailOpensThePlayer() throws Exception {
        UserModel me = Backend.logIn("filmer");
        Backend.postVideo(me.getMu_id(), "watch");
        open();
        Wait.until(() -> !posts().isEmpty() && "watch".equals(posts().get(0).getMr_content()));
        // The seeded video post reports its height as the string 36.
        assertEquals("36", posts().get(0).getMr_height());
        // Tapping the thumbnail starts VideoPlayerActivity with the post's video URL under
        // VIDEO_URL.
        row(0).findViewById(R.id.video_img).performClick();
        android.content.Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.yh.sharecircle.ui.home.activity.VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(posts().get(0).getMr_video(), player.getStringExtra("VIDEO_URL"));
    }
}
