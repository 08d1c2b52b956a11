/*
 * Exercises BigPhotoActivity and VideoPlayerActivity by launching each with the extras it reads.
 * The viewer test passes two image URLs and an index, finds the page whose tag is the chosen URL,
 * waits for its bitmap and taps it to close the viewer. The player test seeds a video post, plays
 * its URL and waits for the share button, then checks that the proxy holds the URL as cached. It
 * then shares the file to the WeChat package and leaves with the back button.
 */
package com.yh.sharecircle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.yh.sharecircle.R;
import com.yh.sharecircle.app.MyApplication;
import com.yh.sharecircle.bigphoto.BigPhotoActivity;
import com.yh.sharecircle.model.UserModel;
import com.yh.sharecircle.testing.Backend;
import com.yh.sharecircle.testing.Launch;
import com.yh.sharecircle.testing.ScreenTest;
import com.yh.sharecircle.testing.Wait;
import com.yh.sharecircle.ui.home.activity.VideoPlayerActivity;
import com.yh.sharecircle.widget.MyJZVideoPlayerStandard;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The full-screen image viewer and the video player with its share targets. */
public class MediaTest extends ScreenTest {

    @Test
    public void theViewerShowsTheChosenImageAndATapClosesIt() {
        // Two backend URLs with index 1, so the second image is the page shown first.
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(Backend.BASE + "/static/banner.png", Backend.BASE + "/static/banner2.png"));
        BigPhotoActivity viewer = Launch.start(BigPhotoActivity.class, new Intent(RuntimeEnvironment.getApplication(), BigPhotoActivity.class)
                .putExtra("image_urls", urls).putExtra("image_index", 1));
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        ImageView shown = null;
        // Pages are matched by their tag, which holds the URL, because ViewPager child order need
        // not follow page order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (urls.get(1).equals(pager.getChildAt(i).getTag())) shown = (ImageView) pager.getChildAt(i);
        }
        // Copied to an effectively final local so the lambda can read it.
        ImageView image = shown;
        Wait.until(() -> image.getDrawable() instanceof BitmapDrawable);
        image.performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aVideoIsCachedAsItPlaysAndOnceWholeIsSharedToWeChat() throws Exception {
        UserModel me = Backend.logIn("projectionist");
        Backend.postVideo(me.getMu_id(), "reel");
        // The video URL comes from the first square post, read with one item per page.
        JSONObject post = Backend.call("/api/Lists/square", new JSONObject().put("page", 1).put("perPage", 1))
                .getJSONObject("data").getJSONArray("list").getJSONObject(0);
        String video = post.getString("mr_video");
        VideoPlayerActivity player = Launch.start(VideoPlayerActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra(VideoPlayerActivity.VIDEO_URL, video).putExtra(VideoPlayerActivity.VIDEO_IMAGE_URL, ""));
        MyJZVideoPlayerStandard view = player.findViewById(R.id.videoplayer);
        Wait.until(() -> view.shareButton.getVisibility() == View.VISIBLE);
        // Once the share button is visible, the proxy must report the URL as cached.
        assertTrue(MyApplication.getProxy(player).isCached(video));

        view.shareButton.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(0).performClick();
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.mm", share.getComponent().getPackageName());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(4096, new java.io.File(stream.getPath()).length());

        // The player's back button must finish the activity.
        view.backButton.performClick();
        assertTrue(player.isFinishing());
    }
}
