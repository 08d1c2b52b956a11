/*
 * Exercises the post-publishing screen for text, photo and video posts, and checks outcomes
 * against the backend's list endpoints rather than only the UI. Each test opens the screen with a
 * release type extra and fills it in; most sends follow a 2.1-second pause. Media posts are
 * uploaded by running UploadService by hand from the intent the screen started. The album helper
 * reads one user's posts as a given viewer sees them, and the upload helper reads the newest
 * square post. The last tests cover the leave-draft dialog, the network-loss toast and choosing a
 * place.
 */
package com.yh.sharecircle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.luck.picture.lib.PicturePreviewActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.yh.sharecircle.R;
import com.yh.sharecircle.model.UserModel;
import com.yh.sharecircle.service.UploadService;
import com.yh.sharecircle.testing.Backend;
import com.yh.sharecircle.testing.Launch;
import com.yh.sharecircle.testing.ScreenTest;
import com.yh.sharecircle.testing.Wait;
import com.yh.sharecircle.service.LocationService;
import com.yh.sharecircle.ui.home.activity.LocationActivity;
import com.yh.sharecircle.ui.home.activity.ReleaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Publishing text and photo posts, public and private. */
public class PublishTest extends ScreenTest {

    /**
     * Starts the release screen with the given RELEASE_TYPE, one of TEXT_TYPE, IMAGE_TYPE or
     * VIDEO_TYPE. In the text type the video views stay hidden, as the first test checks.
     */
    private static ReleaseActivity open(String type) {
        return Launch.start(ReleaseActivity.class, new Intent(RuntimeEnvironment.getApplication(), ReleaseActivity.class)
                .putExtra(ReleaseActivity.RELEASE_TYPE, type));
    }

    /**
     * Asks for page 1, 14 per page, of the owner's posts, sending viewer as uId and owner as
     * attentionuId. Returns the reply's data.list array, whose index 0 the first test reads as the
     * post it just made.
     */
    private static JSONArray album(UserModel owner, String viewer) throws Exception {
        return Backend.call("/api/users/userImage", new JSONObject().put("uId", viewer).put("attentionuId", owner.getMu_id())
                .put("page", 1).put("perPage", 14), "YOUR_AES_KEY", "YOUR_AES_IV").getJSONObject("data").getJSONArray("list");
    }

    @Test
    public void aTooShortTextIsRefusedAndAPrivateOneShowsOnlyInMyAlbum() throws Exception {
        UserModel me = Backend.logIn("author");
        ReleaseActivity release = open(ReleaseActivity.TEXT_TYPE);
        assertFalse(release.findViewById(R.id.videoview).isShown() || release.findViewById(R.id.add_videoview_img).isShown());
        ((TextView) release.findViewById(R.id.release_content_et)).setText("a");
        release.findViewById(R.id.release_tv).performClick();
        // A one-character text is refused with a toast about the two-character minimum, and the
        // screen stays open.
        assertEquals("最少两个字符", ShadowToast.getTextOfLatestToast());

        ((ViewGroup) ((ViewGroup) release.findViewById(R.id.see_tab)).getChildAt(0)).getChildAt(1).performClick();
        ((TextView) release.findViewById(R.id.release_content_et)).setText("just for me");
        // Before this send, the second tab of see_tab was tapped to make the post private. The
        // backend then reports it with mr_open "2".
        pause(2100);
        release.findViewById(R.id.release_tv).performClick();
        Wait.until(release::isFinishing);
        assertEquals("2", album(me, me.getMu_id()).getJSONObject(0).getString("mr_open"));
        // With an empty viewer id no posts come back, so the private post is hidden from others.
        assertEquals(0, album(me, "").length());
    }

    @Test
    public void aPhotoPostIsUploadedByTheServiceAndShowsInTheSquare() throws Exception {
        Backend.logIn("photos");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ReleaseActivity release = open(ReleaseActivity.IMAGE_TYPE);
        pause(2100);
        release.findViewById(R.id.release_tv).performClick();
        // Sending with no images picked is refused with a toast asking for images.
        assertEquals("请选择发布图片", ShadowToast.getTextOfLatestToast());

        RecyclerView grid = release.findViewById(R.id.image_recycler);
        // A RecyclerView has no child views until it is laid out, so the grid is laid out before
        // the add cell is searched for and tapped.
        laidOut(grid, 800);
        Backend.tap(grid, shown(grid, "+ 添加"));
        Intent pick = shadowOf(release).getNextStartedActivity();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{9, 8, 7});
        }
        File another = new File(java.nio.file.Files.createTempDirectory("camera").toFile(), "IMG_0002"); // no extension, no dot in its path
        try (FileOutputStream out = new FileOutputStream(another)) {
            out.write(new byte[]{6, 5, 4});
        }
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(new LocalMedia(picture.getPath(), "image/png", 0));
        // Two pictures come back, one of them a file with no extension. The post must still end up
        // with both images.
        picked.add(new LocalMedia(another.getPath(), "image/png", 0));
        shadowOf(release).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("extra_result_media", picked));
        laidOut(grid, 800);
        ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
        // Tapping the first picked cell opens the picker's preview at position 0 instead of adding
        // more pictures.
        Intent preview = shadowOf(release).getNextStartedActivity();
        assertEquals(PicturePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(0, preview.getIntExtra("position", -1));
        JSONObject newest = publishThroughTheUploadService(release, "my photo");
        assertEquals(2, newest.getJSONArray("image").length());
    }

    /** Sends the post with its text, runs the upload service it starts, and reads the newest square post. */
    private static JSONObject publishThroughTheUploadService(ReleaseActivity release, String text) throws Exception {
        ((TextView) release.findViewById(R.id.release_content_et)).setText(text);
        pause(2100);
        release.findViewById(R.id.release_tv).performClick();
        // The screen does not upload by itself. It starts a service, whose intent is taken from
        // the application's queue and driven through create and one start command with id 1.
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        // The upload ends with a toast saying it succeeded and the post awaits review. Only then
        // is the square asked for its single newest post.
        Wait.until(() -> "上传成功，动态正在审核，请稍等!".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject newest = Backend.call("/api/Lists/square", new JSONObject().put("page", 1).put("perPage", 1))
                .getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals(text, newest.getString("mr_content"));
        return newest;
    }

    @Test
    public void aVideoPostGoesUpWithItsCoverAndShowsInTheSquare() throws Exception {
        Backend.logIn("filmer");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ReleaseActivity release = open(ReleaseActivity.VIDEO_TYPE);
        pause(2100);
        release.findViewById(R.id.release_tv).performClick();
        assertEquals("请选择发布视频", ShadowToast.getTextOfLatestToast());

        // A second screen gets a video with no frame registered, so its first frame cannot be
        // read. Its video view must still become visible.
        ReleaseActivity unreadable = open(ReleaseActivity.VIDEO_TYPE);
        pickVideo(unreadable, "blank.mp4", 0, 0);
        assertEquals(View.VISIBLE, unreadable.findViewById(R.id.videoview).getVisibility());
        // The 32 by 18 video on the first screen is the one that gets published.
        pickVideo(release, "v.mp4", 32, 18);
        assertEquals(View.VISIBLE, release.findViewById(R.id.videoview).getVisibility());
        JSONObject newest = publishThroughTheUploadService(release, "my film");
        // The published post stores its video under a name ending in .mp4.
        assertTrue(newest.getString("mr_video").endsWith(".mp4"));
    }

    /** Picks a video, whose first frame is of the given size (none at 0), as the picker hands it back. */
    private static void pickVideo(ReleaseActivity release, String name, int width, int height) throws Exception {
        release.findViewById(R.id.add_videoview_img).performClick();
        Intent pick = shadowOf(release).getNextStartedActivity();
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 24});
        }
        // A first frame is registered with the shadow retriever only for a nonzero width. At width
        // 0 the file has no frame, which the unreadable case relies on.
        if (width > 0) ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        ArrayList<LocalMedia> picked = new ArrayList<>();
        // The type video/mp4 and the duration of 5000 describe the file as a video to the screen.
        picked.add(new LocalMedia(video.getPath(), "video/mp4", 5000));
        shadowOf(release).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("extra_result_media", picked));
    }

    /** Publishes a picked video and returns the upload that the screen asks of the service. */
    private static Intent sendVideo(String name, int width, int height) throws Exception {
        ReleaseActivity release = open(ReleaseActivity.VIDEO_TYPE);
        pickVideo(release, name, width, height);
        ((TextView) release.findViewById(R.id.release_content_et)).setText(name);
        pause(2100);
        release.findViewById(R.id.release_tv).performClick();
        // Returns the service intent without running it, so the caller can hand several uploads to
        // one service.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void aVideoQueuedWhileAnotherGoesUpLeavesThatOneItsOwnCover() throws Exception {
        UserModel me = Backend.logIn("queuer");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Both screens send before the service runs, leaving two upload intents whose covers
        // differ: 32 by 18 and 18 by 32.
        Intent wide = sendVideo("wide.mp4", 32, 18), tall = sendVideo("tall.mp4", 18, 32);
        org.robolectric.android.controller.ServiceController<UploadService> service = Robolectric.buildService(UploadService.class, wide).create();
        // Inside holdingReplies, the second start command comes only after one add request is
        // counted. The block ends once two are counted, so the second video is queued while the
        // first is still going up.
        Backend.holdingReplies(() -> {
            service.startCommand(0, 1);
            Wait.until(() -> Backend.asking("/api/release/add") == 1);
            service.withIntent(tall).startCommand(0, 2);
            Wait.until(() -> Backend.asking("/api/release/add") == 2);
        });
        java.util.Map<String, String> widths = new java.util.HashMap<>();
        // Polls the owner's own album until both posts are listed with a nonempty mr_width. The
        // map is keyed by mr_content, which sendVideo set to each file name.
        Wait.until(() -> {
            try {
                JSONArray posts = album(me, me.getMu_id());
                for (int i = 0; i < posts.length(); i++) widths.put(posts.getJSONObject(i).getString("mr_content"), posts.getJSONObject(i).getString("mr_width"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return widths.size() == 2 && !widths.containsValue("");
        });
        // Each post keeps the width of its own cover: 32 for wide and 18 for tall, not the later
        // video's width.
        assertEquals("32", widths.get("wide.mp4"));
        assertEquals("18", widths.get("tall.mp4"));
    }

    @Test
    public void leavingAnEditedDraftAsksFirst() {
        ReleaseActivity release = open(ReleaseActivity.TEXT_TYPE);
        ((TextView) release.findViewById(R.id.release_content_et)).setText("half written");
        // With edited text, pressing back shows a confirm dialog and leaves the screen open. Only
        // the positive button, once the looper has run, finishes it.
        release.onBackPressed();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(release.isFinishing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(release.isFinishing());
    }

    @Test
    public void losingTheNetworkWarns() {
        // Clearing the active network and sending the connectivity broadcast must produce the
        // no-network toast once the main looper idles.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("网络连接不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPlaceIsChosenFromTheLocationScreen() throws Exception {
        Backend.logIn("placer");
        ReleaseActivity release = open(ReleaseActivity.TEXT_TYPE);
        // Tapping the address row starts the location screen, which in turn starts
        // LocationService.
        release.findViewById(R.id.address_root_rl).performClick();
        Intent choose = shadowOf(release).getNextStartedActivity();
        LocationActivity places = Launch.start(LocationActivity.class, choose);
        assertEquals(LocationService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        RecyclerView list = places.findViewById(R.id.recyclerview);
        laidOut(list, 800);
        // The first row of the place list is the no-location choice. Tapping it finishes with
        // NO_LOCATION as LOCATION_TITLE, and feeding that result back sets the release screen's
        // location text.
        Backend.tap(list, list.getChildAt(0));
        assertTrue(places.isFinishing());
        Intent result = shadowOf(places).getResultIntent();
        assertEquals(LocationActivity.NO_LOCATION, result.getStringExtra("LOCATION_TITLE"));
        shadowOf(release).receiveResult(choose, Activity.RESULT_OK, result);
        assertEquals(LocationActivity.NO_LOCATION, ((TextView) release.findViewById(R.id.location_tv)).getText().toString());
    }
}
