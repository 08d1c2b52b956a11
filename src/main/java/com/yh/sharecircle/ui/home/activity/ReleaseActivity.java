/*
 * Lets the user compose a post of one of three kinds (text, images or a single video), picked by
 * the RELEASE_TYPE intent extra, with a visibility choice and an optional location, and then
 * publish it. Text posts are built into a JSON object, encrypted and posted straight from this
 * screen behind a progress dialog. Image and video posts are passed to UploadService with the
 * collected paths, and the activity finishes at once. Media are picked through PictureSelector
 * only after storage and camera permissions are granted through EasyPermissions, and the picker
 * results arrive in onActivityResult, which fills selectImageList and imagePaths or videoPath and
 * videoImagePath. The chosen video plays in a SurfaceVideoView that pauses and resumes with the
 * activity lifecycle and restarts when it completes.
 */
package com.yh.sharecircle.ui.home.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.mylibrary.Constant;
import com.mylibrary.okhttputils.OkHttpUtils;
import com.mylibrary.okhttputils.callback.StringCallback;
import com.mylibrary.utils.AesEncryptionUtil;
import com.mylibrary.utils.AppUtils;
import com.mylibrary.utils.ConvertUtils;
import com.mylibrary.utils.DeviceUtils;
import com.mylibrary.utils.TimeUtils;
import com.mylibrary.widget.loadingview.LVCircular;
import com.mylibrary.widget.recyclerviewDecoration.FullyGridLayoutManager;
import com.orhanobut.hawk.Hawk;
import com.yh.sharecircle.R;
import com.yh.sharecircle.model.ShareModel;
import com.yh.sharecircle.model.SystemInfoModel;
import com.yh.sharecircle.service.UploadService;
import com.yh.sharecircle.ui.home.adapter.GridImageAdapter;
import com.yh.sharecircle.utils.CommonUtils;
import com.yh.sharecircle.utils.UserUtils;
import com.yh.sharecircle.widget.SurfaceVideoView.SurfaceVideoView;
import com.yh.sharecircle.widget.easypermissions.AfterPermissionGranted;
import com.yh.sharecircle.widget.easypermissions.AppSettingsDialog;
import com.yh.sharecircle.widget.easypermissions.EasyPermissions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseActivity extends AppCompatActivity implements SurfaceVideoView.OnPlayStateListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener,
        EasyPermissions.PermissionCallbacks {

    //发布类型
    public static final String RELEASE_TYPE = "RELEASE_TYPE";
    /**
     * Values expected in the RELEASE_TYPE extra. initView, onClick and the permission callbacks
     * compare release_type against exactly these strings, so a non-null value outside them leaves
     * the title unset and makes the publish button do nothing.
     */
    public static final String TEXT_TYPE = "TEXT";
    public static final String IMAGE_TYPE = "IMAGE";
    public static final String VIDEO_TYPE = "VIDEO";

    //视频选择Code
    public static final int REQUEST_VIDEO = 111;
    //图片选择Code
    public static final int REQUEST_ALBUM = 112;

    /**
     * Request code that ties the permission request in storageAndCameraTask to that method's
     * AfterPermissionGranted annotation.
     */
    private static final int RC_EXTERNAL_STORAGE_PERM = 125;

    /**
     * Base URL for the text publish endpoint. It is static and not final, so an override written
     * by initData stays in effect for every later instance in the same process.
     */
    public static  String UPLOAD_DOMAIN = Constant.HOST_HTTP+ Constant.VIDEO_HOST + Constant.HOST_PORT_UPLOAD;

    /**
     * Created with the activity on the main thread, so runnables posted from network callbacks run
     * on the UI thread.
     */
    private Handler handler = new Handler();

    private TextView content_tip;
    private LVCircular lVCircularCD;
    /**
     * Progress dialog built in initView and driven only by setProgress and setCloseProgress.
     */
    public AlertDialog dialog;

    /**
     * Set by onPause only when the video was actually playing, and cleared by onResume when it
     * restarts playback.
     */
    private boolean mNeedResume;
    private TextView release_cancel_tv;
    private TextView release_tv;
    private TextView release_title_tv;
    private TextView release_content_tip_tv;
    private TextView release_content_numb_tv;

    private TextView location_tv;
    private RelativeLayout address_root_rl;

    private EditText release_content_et;
    /**
     * Tab order fixes the see_type mapping: the first tab sets "1" and the second sets "2".
     */
    private String[] mTitles = {"公开", "私密"};
    private SegmentTabLayout see_tab;

    private RecyclerView image_recycler;
    private GridImageAdapter adapter;
    /**
     * Kept in step with imagePaths by index: entry i here is the picker item whose chosen file
     * path is imagePaths entry i, and imagePaths is what gets uploaded.
     */
    private List<LocalMedia> selectImageList = new ArrayList<>();
    private ArrayList<String> imagePaths = new ArrayList<>();

    private FrameLayout video_root_fl;
    private SurfaceVideoView mVideoView;
    /**
     * Replaced by each video picker result and passed back to the picker as the preselection; only
     * its first element is used.
     */
    private List<LocalMedia> selectVideoList = new ArrayList<>();
    private ImageView add_videoview_img;

    /**
     * An empty string means no video or no cover. canCloseActivity treats either one being
     * non-empty as unsaved work.
     */
    private String videoPath = "";
    private String videoImagePath = "";
    /**
     * Visibility code sent as "open" or handed to UploadService. It starts at "1", the same value
     * the first tab sets.
     */
    private String see_type = "1";
    /**
     * An empty string means no location is attached to the post.
     */
    private String location = "";

    /**
     * Mirror of the editor text, refreshed in afterTextChanged and read by validation, the close
     * check and the upload calls.
     */
    private String release_content = "";
    private String release_type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_release);
        // initData must run first because initView reads release_type to pick the title and which
        // media area to show.
        initData();
        initView();
    }

    /**
     * Reads the post kind from the intent, then scans the system info cached by Hawk under
     * "systemInfo" for entries whose ms_id is "6". A non-empty share URL on such an entry replaces
     * UPLOAD_DOMAIN. The loop never stops early, so when several entries match, the last one with
     * a URL wins.
     */
    private void initData() {
        release_type = getIntent().getStringExtra(RELEASE_TYPE);
        SystemInfoModel systemInfoModel = Hawk.get("systemInfo");
        if( systemInfoModel!=null){
            List<ShareModel> system = systemInfoModel.getSystem();
            if (system.size() != 0 && !system.isEmpty()) {
                for (int i = 0; i < system.size(); i++) {
                    if (system.get(i).getMs_id().equals("6")) {
                        if(!TextUtils.isEmpty(system.get(i).getMs_share_url())){
                            UPLOAD_DOMAIN = system.get(i).getMs_share_url();
                        }
                    }
                }
            }
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        //加载图层
        View inflate = LayoutInflater.from(this).inflate(R.layout.progressbar_pop_layout, null);
        // The progress layout is inflated without a parent, so its views are looked up on the
        // inflated view rather than on the activity.
        content_tip = (TextView) inflate.findViewById(R.id.content_tip);
        lVCircularCD = (LVCircular) inflate.findViewById(R.id.lVCircularCD);
        lVCircularCD.setRoundColor(getResources().getColor(R.color.loading_view));
        lVCircularCD.setViewColor(getResources().getColor(R.color.loading_view));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(inflate);
        dialog = builder.create();
        // Zero dim and a transparent window background leave only the spinner and its text visible
        // over the screen.
        dialog.getWindow().setDimAmount(0.0f);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        release_cancel_tv = (TextView) findViewById(R.id.release_cancel_tv);
        release_cancel_tv.setOnClickListener(this);
        release_tv = (TextView) findViewById(R.id.release_tv);
        release_tv.setOnClickListener(this);
        release_title_tv = (TextView) findViewById(R.id.release_title_tv);
        location_tv = (TextView) findViewById(R.id.location_tv);
        address_root_rl = (RelativeLayout) findViewById(R.id.address_root_rl);
        address_root_rl.setOnClickListener(this);

        see_tab = (SegmentTabLayout) findViewById(R.id.see_tab);
        see_tab.setTabData(mTitles);
        see_tab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Tab 0 maps to "1" and tab 1 maps to "2". Any other position leaves see_type
                // unchanged.
                switch (position) {
                    case 0:
                        see_type = "1";
                        break;
                    case 1:
                        see_type = "2";
                        break;
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        release_content_et = (EditText) findViewById(R.id.release_content_et);
        release_content_tip_tv = (TextView) findViewById(R.id.release_content_tip_tv);
        release_content_numb_tv = (TextView) findViewById(R.id.release_content_numb_tv);
        release_content_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against 200. For example, 37 characters displays
                // "37/200".
                release_content_numb_tv.setText(s.length() + "/200");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The overlay hint stays visible only while the editor is empty.
                if (s.length() == 0) {
                    release_content_tip_tv.setVisibility(View.VISIBLE);
                } else {
                    release_content_tip_tv.setVisibility(View.GONE);
                }
                // The toast fires on every edit that leaves the text at exactly 200 characters,
                // for example each time a character is deleted and typed again at the limit.
                if (s.length() == 200) {
                    Toast.makeText(ReleaseActivity.this, getString(R.string.你输入的内容已经达到限制), Toast.LENGTH_LONG).show();
                }

                release_content = s.toString();
            }
        });

        image_recycler = (RecyclerView) findViewById(R.id.image_recycler);
        // Three-column grid for the selected image thumbnails.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        image_recycler.setLayoutManager(manager);

        // The adapter receives the selectImageList object itself. onActivityResult later replaces
        // that reference, which is why it calls setList again there. The limit of 9 matches
        // chooseImage's maxSelectNum.
        adapter = new GridImageAdapter(this, onAddPicClickListener);
        adapter.setList(selectImageList);
        adapter.setSelectMax(9);
        image_recycler.setAdapter(adapter);

        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Tapping a thumbnail opens PictureSelector's external preview over the whole
                // selection, starting at the tapped item. Only media type 1 is handled, and other
                // types are ignored.
                if (selectImageList.size() > 0) {
                    LocalMedia media = selectImageList.get(position);
                    String pictureType = media.getPictureType();
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {
                        case 1:
                            // 预览图片
                            PictureSelector.create(ReleaseActivity.this).externalPicturePreview(position, selectImageList);
                            break;
                    }
                }
            }
        });
        // The activity handles prepare, play state, error, info, completion and clicks for the
        // video view. A click goes through onClick and reopens the picker.
        mVideoView = (SurfaceVideoView) findViewById(R.id.videoview);
        /**
         * 准备、播放等相关事件
         */
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnPlayStateListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnClickListener(this);
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnCompletionListener(this);
        video_root_fl = (FrameLayout) findViewById(R.id.video_root_fl);

        add_videoview_img = (ImageView) findViewById(R.id.add_videoview_img);
        add_videoview_img.setOnClickListener(this);

        // An empty extra skips this block, so the title and the visibility of both media areas
        // stay as the layout defines them.
        if (!TextUtils.isEmpty(release_type)) {
            if (release_type.equals(TEXT_TYPE)) {
                release_title_tv.setText("发布文字");
                video_root_fl.setVisibility(View.GONE);
                image_recycler.setVisibility(View.GONE);
            } else if (release_type.equals(IMAGE_TYPE)) {
                release_title_tv.setText("发布照片");
                video_root_fl.setVisibility(View.GONE);
                image_recycler.setVisibility(View.VISIBLE);
            } else if (release_type.equals(VIDEO_TYPE)) {
                release_title_tv.setText("发布视频");
                video_root_fl.setVisibility(View.VISIBLE);
                image_recycler.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only playback that onPause interrupted. If the player was released while the
        // activity was in the background, it is reopened rather than started.
        if (mVideoView != null && mNeedResume) {
            mNeedResume = false;
            if (mVideoView.isRelease()) {
                mVideoView.reOpen();
            } else {
                mVideoView.start();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only a playing video and records that it should resume, so a paused or
        // never-started video stays as it was.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mNeedResume = true;
            mVideoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player and drops the reference, then clears the chosen media so nothing
        // from this screen is kept.
        if (mVideoView != null) {
            mVideoView.release();
            mVideoView = null;
        }
        videoPath = "";
        videoImagePath = "";
        selectImageList.clear();
        selectVideoList.clear();
        super.onDestroy();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts as soon as the video is prepared, at a volume taken from the system
        // volume.
        mVideoView.setVolume(SurfaceVideoView.getSystemVolumn(this));
        mVideoView.start();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Volume keys go to the video view and also to super, so the usual system volume handling
        // still happens.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mVideoView.dispatchKeyEvent(this, event);
                break;
            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onStateChanged(boolean isPlaying) {

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (!isFinishing()) {
        }
        // finish() runs before any completion callback, so onCompletion's isFinishing check will
        // skip reOpen.
        finish();
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Loops the preview by reopening the video after it ends, unless the activity is closing.
        if (!isFinishing()) {
            mVideoView.reOpen();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // When the first frame renders, the background placeholder is cleared. setBackground is
        // used on Jelly Bean and later, and the older setBackgroundDrawable below that. Playback
        // is paused while buffering and started again when buffering ends. Returning false leaves
        // default handling in place.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                if (DeviceUtils.hasJellyBean()) {
                    mVideoView.setBackground(null);
                } else {
                    mVideoView.setBackgroundDrawable(null);
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (!isFinishing()) {
                    mVideoView.pause();
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (!isFinishing()) {
                    mVideoView.start();
                }
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        canCloseActivity();
    }

    /**
     * Closes at once only when nothing has been entered: no video, no cover, no images, and text
     * that is empty after trimming. For example, text that is only spaces still counts as empty.
     * Location and visibility choices are not checked. Otherwise the user is asked to confirm
     * discarding the edit.
     */
    private void canCloseActivity() {
        if (TextUtils.isEmpty(videoPath) && TextUtils.isEmpty(videoImagePath) && TextUtils.isEmpty(release_content.trim()) && selectImageList.size() == 0) {
            finish();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("温馨提示")
                    .setMessage("您确定要放弃此次编辑吗？")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    finish();
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }).show();
        }
    }

    /**
     * 申请存储相册
     */
    @AfterPermissionGranted(RC_EXTERNAL_STORAGE_PERM)
    public void storageAndCameraTask() {

        // Both storage write and camera are required. When both are held, the picker matching the
        // post kind opens, and a text post opens none. Otherwise they are requested under
        // RC_EXTERNAL_STORAGE_PERM.
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, perms)) {
            if (release_type.equals(ReleaseActivity.IMAGE_TYPE)) {
                chooseImage();
            } else if (release_type.equals(ReleaseActivity.VIDEO_TYPE)) {
                chooseVideo();
            }
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.请允许使用您的相机权限),
                    RC_EXTERNAL_STORAGE_PERM, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // EasyPermissions needs the raw result in order to call back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Opens the same picker that storageAndCameraTask would open for this post kind.
        if (release_type.equals(ReleaseActivity.IMAGE_TYPE)) {
            chooseImage();
        } else if (release_type.equals(ReleaseActivity.VIDEO_TYPE)) {
            chooseVideo();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial that is not permanent does nothing, so the user can tap again to be asked
        // again. Only a permanent denial offers the app settings screen.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /**
     * The grid's add tile goes through the permission check before the image picker opens.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            storageAndCameraTask();
        }
    };




    /**
     * Multi-select of up to 9 images with the camera allowed. The picker compresses into the
     * getPath() directory and returns with REQUEST_ALBUM. Passing selectImageList as the
     * preselection means the result is the full new selection, not an addition to it.
     */
    private void chooseImage() {
        PictureSelector.create(ReleaseActivity.this)
                .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(R.style.picture_default_style)// 主题样式设置
                .maxSelectNum(9)// 最大图片
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                .previewImage(true)// 是否可预览图片
                .previewVideo(true)// 是否可预览视频
                .enablePreviewAudio(false) // 是否可播放音频
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .compress(true)// 是否压缩//同步true或异步false 压缩
                .synOrAsy(true)
                .compressSavePath(getPath())//压缩图片保存地址
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .isGif(false)// 是否显示gif图片
                .enableCrop(false)// 添加截取
                .openClickSound(false)// 是否开启点击声音
                .selectionMedia(selectImageList)// 是否传入已选图片
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(REQUEST_ALBUM);//结果回调onActivityResult code
    }

    /**
     * Single video, with no camera, limited to 1 to 300 seconds and preselecting the current
     * video. The result returns with REQUEST_VIDEO.
     */
    private void chooseVideo() {
        PictureSelector.create(ReleaseActivity.this)
                .openGallery(PictureMimeType.ofVideo())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(R.style.picture_default_style)// 主题样式设置
                .maxSelectNum(1)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                .previewImage(true)// 是否可预览图片
                .previewVideo(true)// 是否可预览视频
                .enablePreviewAudio(false) // 是否可播放音频
                .isCamera(false)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .compress(true)// 是否压缩//同步true或异步false 压缩
                .synOrAsy(true)
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .isGif(false)// 是否显示gif图片
                .enableCrop(false)// 添加截取
                .openClickSound(false)// 是否开启点击声音
                .selectionMedia(selectVideoList)// 是否传入已选图片
                .videoMaxSecond(300)
                .videoMinSecond(1)
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(REQUEST_VIDEO);//结果回调onActivityResult code
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //从权限设置页返回时的回调码16061
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            Toast.makeText(this, getString(R.string.请允许使用您的相机权限), Toast.LENGTH_SHORT).show();
        }
        // Cancelled or failed picker and location results change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_VIDEO:
                    // 视频选择结果回调
                    selectVideoList = PictureSelector.obtainMultipleResult(data);
                    LocalMedia localMedia = selectVideoList.get(0);

                    File f = new File(localMedia.getPath());
                    boolean isWeiXinVideo = false;
                    // A clip shorter than 30 seconds (30000 ms) yet over 10 MB is rejected, and so
                    // is any file over 50 MB. For example, 20 s at 12 MB is rejected, 60 s at 40
                    // MB is accepted, and 60 s at 55 MB is rejected. The early return leaves the
                    // previously accepted videoPath and cover as they were.
                    if (localMedia.getDuration() < 30000 && f.length() > 10 * 1024 * 1024) {
                        isWeiXinVideo = true;
                    }
                    if (f.length() > 50 * 1024 * 1024 || isWeiXinVideo) {
                        Toast.makeText(this, getString(R.string.视频不符合要求请重新编辑视频文件后再选择视频上传), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    videoPath = localMedia.getPath();


                    // Swaps the add-video placeholder for the player once a path exists.
                    if (TextUtils.isEmpty(videoPath)) {
                        add_videoview_img.setVisibility(View.VISIBLE);
                        mVideoView.setVisibility(View.GONE);
                    } else {
                        mVideoView.setVisibility(View.VISIBLE);
                        add_videoview_img.setVisibility(View.GONE);
                    }

                    mVideoView.setVideoPath(videoPath);

                    //视频封面
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    // The cover is a frame taken at the retriever's default time. It is saved as a
                    // JPEG by saveBitmap, and the retriever is released before the bitmap is used.
                    media.setDataSource(videoPath);
                    Bitmap bitmap = media.getFrameAtTime();
                    try {
                        media.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // a video with no frame to read has no cover, and is shown landscape
                    videoImagePath = bitmap == null ? "" : saveBitmap(ReleaseActivity.this, bitmap);

                    ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();
                    // A frame taller than it is wide gets a portrait box of 120 by 200 dp. For
                    // example, a 720x1280 frame is shown 120 dp wide and 200 dp tall. Wider or
                    // square frames, and a missing frame, get a 200 by 150 dp box.
                    if (bitmap != null && bitmap.getWidth() < bitmap.getHeight()) { //竖屏
                        layoutParams.height = ConvertUtils.dp2px(this, 200);
                        layoutParams.width = ConvertUtils.dp2px(this, 120);
                    } else {
                        layoutParams.height = ConvertUtils.dp2px(this, 150);
                        layoutParams.width = ConvertUtils.dp2px(this, 200);
                    }
                    mVideoView.setLayoutParams(layoutParams);
                    break;
                case REQUEST_ALBUM:
                    // Both lists are cleared and rebuilt together from the picker's full
                    // selection, so their indexes stay aligned.
                    selectImageList.clear();
                    imagePaths.clear();
                    // 图片选择结果回调
                    selectImageList = PictureSelector.obtainMultipleResult(data);
                    for (int i = 0; i < selectImageList.size(); i++) {
                        //裁剪压缩
                        if (selectImageList.get(i).isCut() && !selectImageList.get(i).isCompressed()) {
                            //裁剪图路径
                            imagePaths.add(selectImageList.get(i).getCutPath());
                        }
                        //原图路径
                        else if (!selectImageList.get(i).isCompressed() && (!selectImageList.get(i).isCut() || !selectImageList.get(i).isCompressed())) {
                            // Reached only after the first test failed, so in effect an item that
                            // is neither cut nor compressed uploads its original path.
                            imagePaths.add(selectImageList.get(i).getPath());
                        }
                        //压缩路径
                        else {
                            // Every compressed item, cut or not, uploads its compressed file.
                            imagePaths.add(selectImageList.get(i).getCompressPath());
                        }
                    }
                    // The adapter must be pointed at the new list object returned by the picker
                    // before it is refreshed.
                    adapter.setList(selectImageList);
                    adapter.notifyDataSetChanged();
                    break;
                // Result of the LocationActivity started in onClick with this request code. The
                // "不显示位置" choice clears location while the label still shows that text.
                case 10028:
                    String loc = data.getStringExtra("LOCATION_TITLE");
                    if (loc.equals("不显示位置")) {
                        location = "";
                    } else {
                        location = loc;
                    }
                    location_tv.setText(loc);
                    break;
            }
        }
    }

    /**
     * 自定义压缩存储地址
     */
    private String getPath() {
        // Cache directory under external storage shared by compressed images and video covers. It
        // is created if missing and returned with a trailing slash so file names can be appended.
        String path = getExternalCacheDir() + "/Luban/image/";
        File file = new File(path);
        if (file.mkdirs()) {
        }
        return path;
    }

    /**
     * Writes the bitmap as a JPEG at quality 60 under a random UUID name in the getPath()
     * directory and returns its absolute path, or null if an IOException occurs. The caller stores
     * the result as videoImagePath.
     */
    public String saveBitmap(Context context, Bitmap mBitmap) {
        String savePath = getPath();
        File filePic = null;
        try {
            filePic = new File(savePath + UUID.randomUUID().toString() + ".jpg");
            if (!filePic.exists()) {
                filePic.getParentFile().mkdirs();
                filePic.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(filePic);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return filePic.getAbsolutePath();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.release_cancel_tv:
                canCloseActivity();
                break;
            case R.id.release_tv:
                // When TimeUtils reports a too-fast repeat click, only a toast is shown and
                // nothing is published.
                if (TimeUtils.isFastReleaseClick()) {
                    Toast.makeText(this, getString(R.string.点击过于频繁请稍后再操作), Toast.LENGTH_SHORT).show();
                } else {
                    // A text post needs at least two characters after trimming; " a " trims to "a"
                    // and is rejected. The untrimmed text is what gets sent.
                    if (release_type.equals(TEXT_TYPE)) {
                        if (TextUtils.isEmpty(release_content.trim())) {
                            Toast.makeText(this, "请填写发表内容", Toast.LENGTH_SHORT).show();
                        } else {
                            if(release_content.trim().length()<2){
                                Toast.makeText(this, getString(R.string.最少两个字符), Toast.LENGTH_SHORT).show();
                            }else{
                                CommonUtils.hideSoftInput(ReleaseActivity.this, release_content_et);
                                handleUploadText();
                            }

                        }
                    } else if (release_type.equals(ReleaseActivity.IMAGE_TYPE)) {
                        // Images are handed to UploadService as imagePaths along with the text,
                        // location and visibility. The screen closes without waiting, so the
                        // upload outcome is reported elsewhere.
                        if (selectImageList.size() == 0) {
                            Toast.makeText(this, "请选择发布图片", Toast.LENGTH_SHORT).show();
                        } else {
                            CommonUtils.hideSoftInput(ReleaseActivity.this, release_content_et);
                            UploadService.startUploadImage(this, release_content, imagePaths, location,see_type);
                            finish();
                        }
                    } else if (release_type.equals(ReleaseActivity.VIDEO_TYPE)) {
                        // The video upload gets the path and the cover path, which may be empty or
                        // null when no frame could be saved.
                        if (TextUtils.isEmpty(videoPath)) {
                            Toast.makeText(this, "请选择发布视频", Toast.LENGTH_SHORT).show();
                        } else {
                            CommonUtils.hideSoftInput(ReleaseActivity.this, release_content_et);
                            UploadService.startUploadVideo(this, videoPath,videoImagePath, release_content, location,see_type);
                            finish();
                        }
                    }
                }
                break;
            // Tapping the playing video or the placeholder reopens the video picker through the
            // permission check.
            case R.id.videoview:
                storageAndCameraTask();
                break;
            case R.id.add_videoview_img:
                storageAndCameraTask();
                break;
            case R.id.address_root_rl:
                // Request code 10028 is matched in onActivityResult to read LOCATION_TITLE.
                Intent intent = new Intent(this, LocationActivity.class);
                startActivityForResult(intent, 10028);
                break;
        }
    }

    /**
     * Does nothing while the activity is finishing. An empty message keeps the current text, and
     * the spinner and dialog start only if the dialog is not already showing, so repeated calls do
     * not stack.
     */
    public void setProgress(String msg) {
        if (!isFinishing()) {
            if (content_tip != null && !TextUtils.isEmpty(msg)) {
                content_tip.setText(msg);
            }
            if (dialog != null && !dialog.isShowing()) {
                lVCircularCD.startAnim(300);
                dialog.show();
            }
        }
    }

    /**
     * Counterpart of setProgress: it stops the spinner and dismisses the dialog only when it is
     * showing and the activity is still alive.
     */
    public void setCloseProgress() {
        if (!isFinishing()) {
            if (dialog != null && dialog.isShowing()) {
                lVCircularCD.stopAnim();
                dialog.dismiss();
            }
        }
    }

    /**
     * Builds the post as JSON with user id, content, type "1", the visibility code as "open" and
     * the location as "address". It encrypts that with AesEncryptionUtil and posts it as the form
     * field "data" to UPLOAD_DOMAIN plus "/api/release/add", with 60-second timeouts and
     * UploadService's cancel tag.
     */
    public void handleUploadText() { // 实现上传发布文字


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uId", UserUtils.getUserId());
            jsonObject.put("content", release_content);
            jsonObject.put("type", "1");
            jsonObject.put("open", see_type);
            jsonObject.put("address", location);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String requestData= AesEncryptionUtil.encrypt(jsonObject.toString(), "AES_KEY_PLACEHOLDER","AES_IV_PLACEHOLDER");
        OkHttpUtils.post()
                .addParams("data", requestData)
                .getParams()
                .url(UPLOAD_DOMAIN + "/api/release/add")
                .tag(UploadService.CANCEL_TAG)
                .build()
                .connTimeOut(60 * 1000)
                .readTimeOut(60 * 1000)
                .writeTimeOut(60 * 1000)
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // Showing the dialog is posted through the main-thread handler so it runs
                        // on the UI thread whatever thread calls onBefore.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setProgress("发布中..");
                            }
                        });
                    }

                    @Override
                    public void onAfter(int id) {
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A transport failure closes the progress dialog and keeps the screen open
                        // so the user can try again.
                        setCloseProgress();
                        Toast.makeText(ReleaseActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        setCloseProgress();

                        try {
                            // The response is decrypted and parsed. Code 0 means success, and the
                            // screen closes. Any other code shows the server's message and keeps
                            // the screen open. A reply that does not parse as JSON shows the
                            // generic failure toast.
                            JSONObject jsonObject = new JSONObject(AesEncryptionUtil.decrypt(response, "AES_KEY_PLACEHOLDER","AES_IV_PLACEHOLDER"));
                            int status_code = jsonObject.getInt("code");
                            if (status_code == 0) {
                                Toast.makeText(AppUtils.getAppContext(), "发布成功，动态正在审核，请稍等!", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(AppUtils.getAppContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(AppUtils.getAppContext(), "发布失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

}
