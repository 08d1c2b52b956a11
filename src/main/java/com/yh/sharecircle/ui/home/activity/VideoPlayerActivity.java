/*
 * Plays one video from an intent URL through the shared HTTP caching proxy, with a thumbnail, and
 * offers sharing once the whole file is cached. onCreate registers this activity as a cache
 * listener for the URL, starts playback of the proxy URL, and shows the share button at once if
 * the video is already cached. Otherwise onCacheAvailable reveals the button at 100 percent.
 * share_uri is shared by the cache callback and the share popup, which sends it to other apps.
 * onPause releases every player, and onDestroy removes the cache listener.
 */
package com.yh.sharecircle.ui.home.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.jzvd.JZVideoPlayer;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.mylibrary.utils.AppUtils;
import com.mylibrary.utils.ImageLoadUtil;
import com.yh.sharecircle.R;
import com.yh.sharecircle.app.MyApplication;
import com.yh.sharecircle.popup.SharePopup;
import com.yh.sharecircle.widget.MyJZVideoPlayerStandard;

import java.io.File;
import java.util.LinkedHashMap;

public class VideoPlayerActivity extends AppCompatActivity implements CacheListener {
    public static final String VIDEO_IMAGE_URL = "VIDEO_IMAGE_URL";
    public static final String VIDEO_URL = "VIDEO_URL";
    private MyJZVideoPlayerStandard videoplayer;
    private SharePopup sharePopup;
    private String video_url;
    private String image_url;
    private HttpProxyCacheServer httpProxyCacheServer;
    /**
     * Null until the video is fully cached: it holds the proxy URL if the video was cached at
     * start, and the cache file URI once a download completes.
     */
    private Uri share_uri;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoplayer != null) {
            // releaseAllVideos is static and stops every player, not just this one, so playback
            // does not continue while the screen is paused.
            JZVideoPlayer.releaseAllVideos();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!TextUtils.isEmpty(video_url)) {
            // Undoes the registration made in onCreate for this URL, so the proxy stops calling a
            // destroyed activity.
            httpProxyCacheServer.unregisterCacheListener(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        video_url = getIntent().getStringExtra(VIDEO_URL);
        image_url = getIntent().getStringExtra(VIDEO_IMAGE_URL);
        httpProxyCacheServer = MyApplication.getProxy(AppUtils.getAppContext());
        videoplayer = (MyJZVideoPlayerStandard) findViewById(R.id.videoplayer);
        // The fullscreen and back buttons both finish the activity.
        videoplayer.fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        videoplayer.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ImageLoadUtil.loadImageView(image_url, videoplayer.thumbImageView, R.color.black);
        // Registered before getProxyUrl starts the download, so progress for this URL reaches
        // onCacheAvailable.
        httpProxyCacheServer.registerCacheListener(this, video_url);
        String proxyUrl = httpProxyCacheServer.getProxyUrl(video_url);
        // Data source for setUp: a URL map at index 0, keyed "URL_KEY_DEFAULT" and pointing at the
        // proxy URL, and true at index 1.
        Object[] dataSourceObjects = new Object[2];
        LinkedHashMap map = new LinkedHashMap();
        map.put("URL_KEY_DEFAULT", proxyUrl);
        dataSourceObjects[0] = map;
        dataSourceObjects[1] = true;
        // url map index 0, screen mode 2
        videoplayer.setUp(dataSourceObjects, 0, 2, "");
        videoplayer.startVideo();
        // With an already-cached video, no 100 percent callback is relied on, so share is enabled
        // here using the proxy URL itself.
        if (httpProxyCacheServer.isCached(video_url)) {
            share_uri = Uri.parse(proxyUrl);
            videoplayer.shareButton.setVisibility(View.VISIBLE);
        } else {
            videoplayer.shareButton.setVisibility(View.GONE);
        }
        sharePopup = new SharePopup(this);
        sharePopup.setOnShareClickListener(new SharePopup.OnShareClickListener() {
            @Override
            public void onClick(int what) {
                Intent intent;
                // Codes 1000 and 1001 each build an ACTION_SEND video intent aimed at one fixed
                // app component. Each carries share_uri with read permission and is wrapped in a
                // chooser; any other code does nothing.
                switch (what) {
                    case 1000:
                        intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("video/*");
                        intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                        intent.putExtra(Intent.EXTRA_STREAM, share_uri);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(intent, "分享到"));
                        break;
                    case 1001:
                        intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("video/*");
                        intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                        intent.putExtra(Intent.EXTRA_STREAM, share_uri);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(intent, "分享到"));
                        break;
                }
            }
        });
        videoplayer.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharePopup.showPopupWindow();
                Log.d("VideoPlayerActivity1", "share_uri:" + share_uri);
            }
        });
    }

    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        // Partial progress is ignored. At 100 percent share_uri switches to the cache file, and a
        // media-scanner broadcast lets the system index that file.
        if (percentsAvailable == 100) {
            videoplayer.shareButton.setVisibility(View.VISIBLE);
            share_uri = Uri.fromFile(cacheFile);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(cacheFile);
            intent.setData(uri);
            sendBroadcast(intent);
        }
    }
}
