/*
 * Checks a user's paged album and a post's detail screen against the server that Backend starts in
 * this JVM. Posts and comments are made straight through Backend. The screens are opened with
 * intents that carry a user or post id. Results are read from the album's circleModelList field,
 * from views, from started intents and from the server's own answers. Paging runs through
 * SmartRefreshLayout's auto refresh and load more, with the main looper moved on by virtual time
 * so that their starts can run. Real-time pauses come before clicks that follow other clicks, so
 * the app's double-tap guard does not drop them.
 */
package com.yh.sharecircle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yh.sharecircle.R;
import com.yh.sharecircle.bigphoto.BigPhotoActivity;
import com.yh.sharecircle.model.UserModel;
import com.yh.sharecircle.testing.Backend;
import com.yh.sharecircle.testing.Launch;
import com.yh.sharecircle.testing.ScreenTest;
import com.yh.sharecircle.testing.Wait;
import com.yh.sharecircle.ui.home.activity.UserAlbumActivity;
import com.yh.sharecircle.ui.home.activity.UserAlbumWithAvatarDetailActivity;
import com.yh.sharecircle.ui.home.activity.UserInfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A user's album, paged, and a post's detail with its likes and comments. */
public class AlbumTest extends ScreenTest {

    @Test
    public void anAlbumPagesFourteenAtATimeAndARowOpensItsDetail() throws Exception {
        UserModel owner = Backend.logIn("collector");
        // Fifteen posts against a page of fourteen leave exactly one post for the second page.
        for (int i = 0; i < 15; i++) Backend.post(owner.getMu_id(), "album post " + i);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserAlbumActivity.class)
                .putExtra(UserInfoActivity.USER_ID, owner.getMu_id()).putExtra(UserInfoActivity.USER_NAME, owner.getMu_name())
                .putExtra(UserInfoActivity.USER_AVATAR, "http://localhost:8686/static/app.png");
        UserAlbumActivity album = Launch.start(UserAlbumActivity.class, intent);
        Wait.until(() -> album.circleModelList.size() == 14);
        // The first page is newest first, so its top post is the last one made, number 14.
        assertEquals("album post 14", album.circleModelList.get(0).getMr_content());
        com.scwang.smartrefresh.layout.SmartRefreshLayout refresh = album.findViewById(R.id.smartRefreshLayout);
        // autoLoadmore returns true when it starts; 1600 ms of looper time lets it go on to ask
        // for the second page, which brings the fifteenth post.
        assertTrue(refresh.autoLoadmore());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1600));
        Wait.until(() -> album.circleModelList.size() == 15);

        // Laid out 4000 pixels high so that every row has a view. Child 1 opens the detail of
        // circleModelList's first post, so child 0 is not a post row.
        RecyclerView list = laidOut(album.findViewById(R.id.recyclerview), 4000);
        Backend.tap(list, list.getChildAt(1));
        Intent detail = shadowOf(album).getNextStartedActivity();
        assertEquals(UserAlbumWithAvatarDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(album.circleModelList.get(0).getMr_id(), detail.getStringExtra(UserAlbumActivity.MR_ID));

        // The avatar is clicked only once the header shows the owner's name, and only after 800 ms
        // of real time since the row tap, so the double-tap guard lets it through.
        Wait.until(() -> owner.getMu_name().equals(((TextView) album.findViewById(R.id.avatar_name_tv)).getText().toString()));
        pause(800);
        album.findViewById(R.id.avatar_img).performClick();
        Intent viewer = shadowOf(album).getNextStartedActivity();
        assertEquals(BigPhotoActivity.class.getName(), viewer.getComponent().getClassName());
        // The photo viewer gets the avatar URL that the intent carried as its first image.
        assertEquals("http://localhost:8686/static/app.png", viewer.getStringArrayListExtra("image_urls").get(0));
    }

    @Test
    public void aRefreshAnsweredAfterALoadMoreIsAskedIsNoLoadMore() throws Exception {
        UserModel owner = Backend.logIn("hurried");
        for (int i = 0; i < 15; i++) Backend.post(owner.getMu_id(), "album post " + i);
        UserAlbumActivity album = Launch.start(UserAlbumActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserAlbumActivity.class).putExtra(UserInfoActivity.USER_ID, owner.getMu_id()));
        Wait.until(() -> album.circleModelList.size() == 14);
        com.scwang.smartrefresh.layout.SmartRefreshLayout refresh = album.findViewById(R.id.smartRefreshLayout);
        // With replies held, a refresh is started, and then a load-more, with looper time moved on
        // after each so that it reaches its request. The block ends only when both requests to
        // "/api/users/userImage" are running at once. Both are therefore answered after both were
        // asked.
        Backend.holdingReplies(() -> {
            assertTrue(refresh.autoRefresh());
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2000));
            assertTrue(refresh.autoLoadmore());
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1600));
            Wait.until(() -> Backend.asking("/api/users/userImage") == 2);
        });
        Wait.until(() -> Backend.asking("/api/users/userImage") == 0);
        shadowOf(Looper.getMainLooper()).idle();
        java.util.Set<String> shown = new java.util.HashSet<>();
        // Each id is added to a set, and add returns false on a repeat, so any post shown twice
        // fails the test.
        for (com.yh.sharecircle.model.CircleModel post : album.circleModelList) assertTrue(shown.add(post.getMr_id()));
    }

    /**
     * Asks the square for page 1 with one post per page and returns that post's mr_id. Called
     * right after a post is made, it gives that new post's id.
     */
    private static String newestPost() throws Exception {
        return Backend.call("/api/Lists/square", new JSONObject().put("page", 1).put("perPage", 1))
                .getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("mr_id");
    }

    /**
     * Opens the detail screen by post id alone, under the same MR_ID extra that the album's row
     * tap passes.
     */
    private static UserAlbumWithAvatarDetailActivity detail(String mrId) {
        return Launch.start(UserAlbumWithAvatarDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserAlbumWithAvatarDetailActivity.class).putExtra(UserAlbumActivity.MR_ID, mrId));
    }

    private static ViewGroup comments(UserAlbumWithAvatarDetailActivity activity) {
        return activity.findViewById(R.id.commentList);
    }

    @Test
    public void theDetailLikesRepliesAndDeletesTheReplyAndAReplyNameOpensThatProfile() throws Exception {
        UserModel other = Backend.logIn("remarker");
        // logIn keeps each user in turn, so "curator", logged in last, is the app's user and owns
        // the post; "remarker" only comments.
        UserModel me = Backend.logIn("curator");
        Backend.post(me.getMu_id(), "detail post");
        String mrId = newestPost();
        // An empty reply-to id makes this a plain comment rather than a reply.
        Backend.call("/api/release/addComment", new JSONObject().put("uId", other.getMu_id()).put("mrId", mrId).put("mcText", "nice").put("mcReplyuId", ""));
        UserAlbumWithAvatarDetailActivity activity = detail(mrId);
        Wait.until(() -> comments(activity).getChildCount() == 1);
        assertEquals(me.getMu_name(), ((TextView) activity.findViewById(R.id.nameTv)).getText().toString());

        activity.findViewById(R.id.snsBtn).performClick();
        // The first child of the popup that the button opens is the like action; it is clicked,
        // and the likes list then waits for one entry.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(0).performClick();
        RecyclerView likes = activity.findViewById(R.id.praiseListView);
        Wait.until(() -> likes.getAdapter().getItemCount() == 1);

        pause(800);
        comments(activity).getChildAt(0).findViewById(R.id.commentTv).performClick();
        TextView edit = activity.findViewById(R.id.editText);
        // Tapping a comment turns the input into a reply to that comment's author, and the hint
        // shows the author's name.
        assertEquals("回复" + other.getMu_name() + ":", edit.getHint().toString());
        edit.setText("thanks");
        pause(800);
        activity.findViewById(R.id.send_tv).performClick();
        // Sending the reply adds a second comment row; its text ends with the typed words.
        Wait.until(() -> comments(activity).getChildCount() == 2);
        TextView reply = comments(activity).getChildAt(1).findViewById(R.id.commentTv);
        assertTrue(reply.getText().toString().endsWith("thanks"));

        pause(800);
        ((Spanned) reply.getText()).getSpans(0, reply.length(), ClickableSpan.class)[0].onClick(reply);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(other.getMu_id(), profile.getStringExtra(UserInfoActivity.USER_ID));

        reply.performLongClick();
        // Long-pressing the reply opens a dialog; the second child of its content's first view is
        // the action that deletes the reply.
        ViewGroup dialog = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        dialog.getChildAt(1).performClick();
        Wait.until(() -> comments(activity).getChildCount() == 1);
        // The server confirms the outcome: one comment is left, the original one, and one like.
        JSONObject post = Backend.call("/api/users/dynamic_detail", new JSONObject().put("mrId", mrId)).getJSONObject("data");
        assertEquals(1, post.getJSONArray("comment").length());
        assertEquals(1, post.getJSONArray("zan_arr").length());
    }

    @Test
    public void deletingThePostFromItsDetailClosesIt() throws Exception {
        UserModel me = Backend.logIn("regretter");
        Backend.post(me.getMu_id(), "gone soon");
        String mrId = newestPost();
        UserAlbumWithAvatarDetailActivity activity = detail(mrId);
        // The delete button is clicked only once it is visible, after the detail has loaded.
        Wait.until(() -> activity.findViewById(R.id.deleteBtn).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.deleteBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Wait.until(activity::isFinishing);
        // Asking the server for the deleted post gives code 1.
        assertEquals(1, Backend.call("/api/users/dynamic_detail", new JSONObject().put("mrId", mrId)).getInt("code"));
    }

    @Test
    public void aLinkPostsDetailOpensItsLink() {
        // No post is made first: the server has to know "L1" as a link post.
        UserAlbumWithAvatarDetailActivity activity = detail("L1");
        Wait.until(() -> ((TextView) activity.findViewById(R.id.urlContentTv)).length() > 0);
        // tap dispatches a real down and up at the link text's centre, through the window's root,
        // rather than calling performClick. The intent started from it carries the download page
        // on the test server.
        Backend.tap(activity.getWindow().getDecorView(), activity.findViewById(R.id.urlContentTv));
        assertEquals(Backend.BASE + "/static/download.html", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
