/*
 * Covers other users' profile pages, the user search and the screen that recommends the app.
 * Profiles open with a USER_ID extra. Searches are made by typing the keyword and tapping the
 * search button, and results are read straight from the activity's searchModelList. Names and
 * keywords carry System.nanoTime, so only users registered by the test itself match. The share
 * screen relies on systemInfo in Hawk, so the share helper fetches it from the backend and stores
 * it before starting the screen.
 */
package com.yh.sharecircle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.yh.sharecircle.R;
import com.yh.sharecircle.bigphoto.BigPhotoActivity;
import com.yh.sharecircle.model.SystemInfoModel;
import com.yh.sharecircle.model.UserModel;
import com.yh.sharecircle.testing.Backend;
import com.yh.sharecircle.testing.Launch;
import com.yh.sharecircle.testing.ScreenTest;
import com.yh.sharecircle.testing.Wait;
import com.yh.sharecircle.ui.home.activity.LoginActivity;
import com.yh.sharecircle.ui.home.activity.SearchActivity;
import com.yh.sharecircle.ui.home.activity.ShareActivity;
import com.yh.sharecircle.ui.home.activity.UserAlbumActivity;
import com.yh.sharecircle.ui.home.activity.UserInfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Other users' profiles, the user search and recommending the app. */
public class UsersTest extends ScreenTest {

    /**
     * Starts the profile screen for the user id given under USER_ID.
     */
    private static UserInfoActivity profile(String id) {
        return Launch.start(UserInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra(UserInfoActivity.USER_ID, id));
    }

    @Test
    public void aProfileShowsItsOwnerAndFollowsThenUnfollowsAfterAsking() throws Exception {
        // The owner posts one image, so the profile's grid must hold exactly one item.
        UserModel owner = Backend.logIn("owner");
        Backend.postImage(owner.getMu_id(), "mine");
        UserModel visitor = Backend.logIn("visitor");
        UserInfoActivity activity = profile(owner.getMu_id());
        // The profile loads after it starts. The test waits for the owner's name before reading
        // the ID line, the grid and the follow button.
        Wait.until(() -> owner.getMu_name().equals(text(activity, R.id.avatar_name_tv)));
        assertEquals("ID:" + owner.getMu_id(), text(activity, R.id.avatar_id_tv));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("+关注", text(activity, R.id.focus_tv));

        // Following asks nothing. Afterwards the backend's userHome for this pair reports
        // is_attention "1".
        activity.findViewById(R.id.focus_tv).performClick();
        Wait.until(() -> "已关注".equals(text(activity, R.id.focus_tv)));
        JSONObject home = new JSONObject().put("uId", visitor.getMu_id()).put("attentionuId", owner.getMu_id());
        assertEquals("1", Backend.call("/api/users/userHome", home).getJSONObject("data").getString("is_attention"));

        // A 600 ms pause comes before the second tap. Unfollowing then asks in a dialog, and only
        // its positive button, with the looper idled, sends the unfollow, so is_attention returns
        // to "0".
        pause(600);
        activity.findViewById(R.id.focus_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Wait.until(() -> "+关注".equals(text(activity, R.id.focus_tv)));
        assertEquals("0", Backend.call("/api/users/userHome", home).getJSONObject("data").getString("is_attention"));
    }

    @Test
    public void myOwnProfileOffersNeitherMessageNorFollow() throws Exception {
        UserModel me = Backend.logIn("myself");
        UserInfoActivity activity = profile(me.getMu_id());
        // On the user's own profile, both the message and the follow buttons are gone.
        assertEquals(View.GONE, activity.findViewById(R.id.send_tv).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.focus_tv).getVisibility());
    }

    @Test
    public void longPressesCopyTheNameAndTheIdTheAvatarOpensTheViewerTheStripTheAlbum() throws Exception {
        UserModel owner = Backend.logIn("copied");
        Backend.logIn("copier");
        UserInfoActivity activity = profile(owner.getMu_id());
        Wait.until(() -> owner.getMu_name().equals(text(activity, R.id.avatar_name_tv)));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        // Long presses copy the name and then the id to the clipboard, each replacing the one
        // before. The name copy also shows a toast.
        activity.findViewById(R.id.avatar_name_tv).performLongClick();
        assertEquals(owner.getMu_name(), clipboard.getText().toString());
        assertEquals("已复制用户昵称", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.avatar_id_tv).performLongClick();
        assertEquals(owner.getMu_id(), clipboard.getText().toString());

        activity.findViewById(R.id.avatar_img).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(BigPhotoActivity.class.getName(), viewer.getComponent().getClassName());
        // The photo viewer gets the avatar URL as the first entry of image_urls.
        assertEquals(owner.getMu_avatar(), viewer.getStringArrayListExtra("image_urls").get(0));
        BigPhotoActivity photo = Launch.cover(activity, viewer);
        android.widget.ImageView avatar = (android.widget.ImageView) ((android.view.ViewGroup) photo.findViewById(R.id.viewPager)).getChildAt(0);
        assertEquals(R.drawable.detail_avatar_secret, shadowOf(avatar.getDrawable()).getCreatedFromResId()); // none yet: the placeholder
        avatar.performClick();
        Launch.uncover(photo, activity);

        long now = SystemClock.uptimeMillis();
        // A lone ACTION_DOWN on the photo strip is enough to open the owner's album, started with
        // their id and name.
        activity.findViewById(R.id.recyclerView).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserAlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(owner.getMu_id(), album.getStringExtra(UserInfoActivity.USER_ID));
        assertEquals(owner.getMu_name(), album.getStringExtra(UserInfoActivity.USER_NAME));
    }

    private static void search(SearchActivity activity, String keyword) {
        ((TextView) activity.findViewById(R.id.search_clearEditText)).setText(keyword);
        activity.findViewById(R.id.search_tv).performClick();
    }

    @Test
    public void searchFindsUsersByNameAndSaysWhenNoneMatch() throws Exception {
        // The nanoTime suffix makes the name unique, so exactly one user matches.
        String unique = "needle" + System.nanoTime();
        Backend.register(unique);
        Backend.logIn("seeker");
        SearchActivity activity = Launch.start(SearchActivity.class);
        // Searching with nothing typed is refused with a toast.
        activity.findViewById(R.id.search_tv).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        search(activity, unique);
        Wait.until(() -> activity.searchModelList.size() == 1);
        assertEquals(unique, activity.searchModelList.get(0).getMu_name());

        // A keyword no one has empties the list and, after layout, shows the empty text.
        search(activity, "nobody" + System.nanoTime());
        Wait.until(() -> activity.searchModelList.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("暂无用户~~", ((TextView) laidOut(activity).findViewById(R.id.empty_text)).getText().toString());
    }

    @Test
    public void aFailedPageOfResultsIsAskedAgainByTheNextLoadMore() throws Exception {
        String common = "many" + System.nanoTime();
        // Twenty-five users share one name, so the first page holds 20 and the last 5 need a
        // second page.
        for (int i = 0; i < 25; i++) Backend.register(common);
        SearchActivity activity = Launch.start(SearchActivity.class);
        search(activity, common);
        Wait.until(() -> activity.searchModelList.size() == 20);
        com.scwang.smartrefresh.layout.SmartRefreshLayout more = activity.findViewById(R.id.smartRefreshLayout);
        // The load-more request goes out and is then cancelled with all other OkHttp calls while
        // its reply is held, so that page fails with the connection-failed toast.
        Backend.holdingReplies(() -> {
            assertTrue(more.autoLoadmore());
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
            Wait.until(() -> Backend.asked("/api/users/search"));
            com.mylibrary.okhttputils.OkHttpUtils.getInstance().getOkHttpClient().dispatcher().cancelAll(); // the connection drops
        });
        Wait.until(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        // The next load-more must ask for the same page again. Success brings the list to 25, all
        // the users, with no page skipped.
        assertTrue(more.autoLoadmore());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        Wait.until(() -> activity.searchModelList.size() == 25);
    }

    @Test
    public void aSearchResultOpensTheProfileOrAsksALoggedOutUserToLogIn() throws Exception {
        String unique = "found" + System.nanoTime();
        String id = Backend.register(unique).getString("mu_id");
        Backend.logIn("finder");
        SearchActivity activity = Launch.start(SearchActivity.class);
        search(activity, unique);
        Wait.until(() -> activity.searchModelList.size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = laidOut(activity);
        // While logged in, tapping the result row opens that user's profile by id.
        Backend.tap(list, list.getChildAt(0));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(id, opened.getStringExtra(UserInfoActivity.USER_ID));

        // Once the stored user is removed, the same tap after a 600 ms pause opens the login
        // screen instead.
        Hawk.delete("user");
        pause(600);
        Backend.tap(list, list.getChildAt(0));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static ShareActivity share() throws Exception {
        // Fetches system info from the backend and stores it in Hawk under systemInfo as a
        // SystemInfoModel before the screen starts.
        JSONObject info = Backend.call("/api/system/getInfo", new JSONObject()).getJSONObject("data");
        Hawk.put("systemInfo", new com.google.gson.Gson().fromJson(info.toString(), SystemInfoModel.class));
        return Launch.start(ShareActivity.class);
    }

    @Test
    public void recommendingCopiesTheNameOrLinkAndSharesTheLinkAsText() throws Exception {
        ShareActivity activity = share();
        String name = text(activity, R.id.share_name), link = text(activity, R.id.share_link);
        assertTrue(link.startsWith("http"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        activity.findViewById(R.id.copy_name).performClick();
        assertEquals(name, clipboard.getText().toString());
        activity.findViewById(R.id.copy_link).performClick();
        // Copying the link puts the name, a space and the link on the clipboard, while the shared
        // text joins the two with a newline.
        assertEquals(name + " " + link, clipboard.getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share may arrive wrapped in a chooser, so the text is read from the inner intent
        // when there is one.
        assertEquals(name + "\n" + link, (shared == null ? chooser : shared).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // MediaStore decodes the saved file
    public void theQrCodeIsSavedToThePicturesFolder() throws Exception {
        ShareActivity activity = share();
        activity.findViewById(R.id.btn_down).performClick();
        // Saving writes the QR image under Constant.PATH_PICTURE and shows a two-line toast; at
        // least one nonempty file must be there afterwards.
        Wait.until(() -> "下载成功\n二维码已保存在相册中".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = new File(com.mylibrary.Constant.PATH_PICTURE).listFiles();
        assertTrue(saved != null && saved.length > 0 && saved[0].length() > 0);
    }
}
