/*
 * Uploads a user's new post in the background: either one video with a cover image, or a list of
 * images, each sent with an AES-encrypted JSON description to the server's release endpoints.
 * Callers enqueue work through startUploadVideo or startUploadImage, which pack the arguments into
 * an Intent. onHandleIntent copies the extras into instance fields and dispatches to
 * handleUploadVideo or handleUploadImage. A video post takes two requests in order: the video
 * creates the release, and only when its decrypted response has code 0 does the returned id drive
 * handleUploadVideoImg to attach the cover. Each stage reports through ACTION_UPLOAD_BROADCAST
 * intents and mirrors its state in a notification under NOTIFICATION_ID.
 */
package com.yh.sharecircle.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.mylibrary.okhttputils.OkHttpUtils;
import com.mylibrary.okhttputils.callback.StringCallback;
import com.mylibrary.utils.AesEncryptionUtil;
import com.mylibrary.utils.AppUtils;
import com.mylibrary.utils.NotificationUtils;
import com.mylibrary.widget.toast.Toasty;
import com.yh.sharecircle.R;
import com.yh.sharecircle.ui.home.activity.MainActivity;
import com.yh.sharecircle.ui.home.activity.ReleaseActivity;
import com.yh.sharecircle.utils.UserUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadService extends IntentService {
    /**
     * Action of every status broadcast; receivers read UPLOAD_FLAG for the stage and EXTRA_TEXT
     * for a message to show.
     */
    public static final String ACTION_UPLOAD_BROADCAST = "com.yh.circle.uploadService.message.broadcast";
    public static final String UPLOAD_FLAG = "com.yh.circle.uploadService.message.flag";

    /**
     * Values of UPLOAD_FLAG: BEGIN when a request is about to go out, ING with throttled progress,
     * END for both success and failure, so receivers can tell the outcome apart only by
     * EXTRA_TEXT.
     */
    public static final int UPLOAD_BEGIN = 0;
    public static final int UPLOAD_ING = 1;
    public static final int UPLOAD_END = 2;

    /**
     * Intent action that selects the video branch in onHandleIntent; it is private, so callers go
     * through startUploadVideo.
     */
    private static final String ACTION_UPLOAD_VIDEO = "com.yh.circle.uploadService.action.upload.video";
    public static final String EXTRA_TEXT = "com.yh.circle.uploadService.extra.text";
    public static final String EXTRA_PROGRESS = "com.yh.circle.uploadService.extra.progress";

    /**
     * Extra keys that startUploadVideo and startUploadImage fill and that onHandleIntent reads
     * back.
     */
    public static final String EXTRA_VIDEO_PATH="extra.video.path";
    public static final String EXTRA_IMG_PATH="extra.img.path";
    public static final String EXTRA_TITLE="extra.title";
    public static final String EXTRA_LOCATION="extra.location";
    public static final String EXTRA_CAN_SEE="extra.can.see";

    /**
     * Action that selects the image branch; the paths travel under EXTRA_LIST_IMAGE_PATH as a
     * string array list.
     */
    private static final String ACTION_UPLOAD_IMAGE = "com.yh.circle.uploadService.action.upload.image";
    public static final String EXTRA_LIST_IMAGE_PATH="extra.list.image.path";

    // AES key and IV shared with the server for request/response payloads
    private static final String AES_KEY = "AES_KEY_PLACEHOLDER";
    private static final String AES_IV = "AES_IV_PLACEHOLDER";

    /**
     * Per-request state copied from the current intent; the handle methods and their callbacks
     * read these fields instead of taking parameters, so each new intent overwrites them.
     */
    private String videoPath;
    private String imgPath;
    private String title;
    private String location;
    private String canSee;
    /**
     * Id of the release created by the video request, taken from the response's data field and
     * sent with the cover.
     */
    private String releaseId;
    private ArrayList<String> imagePaths;
    /**
     * Maps a server-side file name (a random UUID plus the source extension) to the local file; it
     * is rebuilt for each image intent and posted as the file[] parts.
     */
    private Map<String, File> imageFiles;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructed the service, which for an Android service is the main thread; the callbacks use
     * it to show toasts there.
     */
    public Handler handler = new Handler();
    /**
     * Tag put on all three upload requests, so they share one tag.
     */
    public static String CANCEL_TAG = "UploadService";
    /**
     * One notification id for the progress and result notifications of every upload, so each new
     * notification is shown under the id the previous one used.
     */
    public static int NOTIFICATION_ID = 1;

    /**
     * The name passed to super names the IntentService worker thread; imageFiles is created once
     * here and reused across intents.
     */
    public UploadService() {
        super("UploadService");
        imageFiles=new HashMap<>();
    }

    /**
     * Enqueues a video post; the arguments travel as extras and are read back in onHandleIntent.
     * startService returns at once, and results arrive only through broadcasts and notifications.
     */
    public static void startUploadVideo(Context context,String videoPath, String imgPath, String title, String location, String canSee) {
        Intent intent = new Intent(context, UploadService.class);
        intent.setAction(ACTION_UPLOAD_VIDEO);
        intent.putExtra(EXTRA_VIDEO_PATH, videoPath);
        intent.putExtra(EXTRA_IMG_PATH, imgPath);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_LOCATION, location);
        intent.putExtra(EXTRA_CAN_SEE, canSee);
        context.startService(intent);
    }

    /**
     * Enqueues an image post; an empty path list ends in the failure branch of handleUploadImage.
     */
    public static void startUploadImage(Context context,String title,ArrayList<String> imagePaths,String location,String canSee) {
        Intent intent = new Intent(context, UploadService.class);
        intent.setAction(ACTION_UPLOAD_IMAGE);
        intent.putStringArrayListExtra(EXTRA_LIST_IMAGE_PATH,imagePaths);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_LOCATION, location);
        intent.putExtra(EXTRA_CAN_SEE, canSee);
        context.startService(intent);
    }

    @Override
    protected synchronized void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_UPLOAD_VIDEO.equals(action)) {
                videoPath = intent.getStringExtra(EXTRA_VIDEO_PATH);
                imgPath = intent.getStringExtra(EXTRA_IMG_PATH);
                title = intent.getStringExtra(EXTRA_TITLE);
                location = intent.getStringExtra(EXTRA_LOCATION);
                canSee = intent.getStringExtra(EXTRA_CAN_SEE);
                handleUploadVideo();
            }else if(ACTION_UPLOAD_IMAGE.equals(action)){
                imagePaths = intent.getStringArrayListExtra(EXTRA_LIST_IMAGE_PATH);
                title = intent.getStringExtra(EXTRA_TITLE);
                location = intent.getStringExtra(EXTRA_LOCATION);
                canSee = intent.getStringExtra(EXTRA_CAN_SEE);
                // Cleared first so files from a previous image intent are not posted again.
                imageFiles.clear();
                for(int i=0;i<imagePaths.size();i++) {
                    // The key is a fresh UUID plus the extension, e.g. /sdcard/DCIM/p1.jpg becomes
                    // <uuid>.jpg, so two source files with the same name still get distinct keys;
                    // the File objects are not checked for existence here.
                    imageFiles.put(UUID.randomUUID().toString() + extensionOf(new File(imagePaths.get(i))), new File(imagePaths.get(i)));
                }
                handleUploadImage();
            }

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("TAG", "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("TAG", "onDestroy");
    }

    /** The file name's extension with its dot, or "" when the name has none. */
    private static String extensionOf(File file) {
        String name = file.getName();
        // Works on the file name only, so a dot in a directory, as in /v1.0/clip, yields no
        // extension; lastIndexOf picks the final dot, so archive.tar.gz gives .gz.
        int dot = name.lastIndexOf(".");
        return dot < 0 ? "" : name.substring(dot);
    }

    /**
     * First stage of a video post: it checks the file, sends the encrypted description with the
     * video to /api/release/add, and on success hands off to handleUploadVideoImg. It reads
     * videoPath, imgPath, title, location and canSee, so onHandleIntent must have set them first.
     */
    public void handleUploadVideo() {

        final File videoFile = new File(videoPath);
        // This upload's cover: a later upload queued meanwhile sets imgPath to its own.
        final String cover = imgPath;
        // A missing video ends the post before any request: one END broadcast, a failure
        // notification and a toast, with no BEGIN ever sent.
        if (!videoFile.exists()) {
            Intent intent=new Intent(ACTION_UPLOAD_BROADCAST);
            intent.putExtra(UPLOAD_FLAG,UPLOAD_END);
            intent.putExtra(EXTRA_TEXT,getString(R.string.视频上传失败));
            sendBroadcast(intent);

            //上传视频失败显示到通知
            NotificationUtils.showIntentNotification(UploadService.this,
                    getString(R.string.分享失败), getString(R.string.视频上传失败),
                    new Intent(UploadService.this, MainActivity.class),
                    R.mipmap.ic_launcher, NOTIFICATION_ID, 2,0);
            Toast.makeText(this, "视频文件不存在，请选择正确文件路径.", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("content", "text/html; charset=utf-8");
            headers.put("enctype", "multipart/form-data");
            // Description fields; type "3" marks a video post, where handleUploadImage sends "2".
            // A JSONException is only printed, and the request still goes out with whatever fields
            // were already added.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("uId", UserUtils.getUserId());
                jsonObject.put("content", title);
                jsonObject.put("type", "3");
                jsonObject.put("open", canSee);
                jsonObject.put("address", location);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //加密数据
            String data = AesEncryptionUtil.encrypt(jsonObject.toString(), AES_KEY, AES_IV);
            // Multipart POST: the video goes under the field file with a random UUID name that
            // keeps its extension, e.g. clip.mp4 becomes <uuid>.mp4.
            OkHttpUtils.post().//
                    addParams("data", data)//
                    .addFile("file", UUID.randomUUID().toString()+extensionOf(videoFile), videoFile)
                    .headers(headers)//
                    .getParams()
                    .url(ReleaseActivity.UPLOAD_DOMAIN + "/api/release/add")//
                    .tag(CANCEL_TAG)//
                    .build()//
                    .connTimeOut(60000)
                    .readTimeOut(60000)
                    .writeTimeOut(60000)
                    .execute(new StringCallback() {
                        // Start of the throttle window, set when the callback is created, so the
                        // first progress broadcast comes only once more than 500 ms have passed.
                        private long time = System.currentTimeMillis();

                        @Override
                        public void onBefore(Request request, int id) {
                            Intent intent=new Intent(ACTION_UPLOAD_BROADCAST);
                            intent.putExtra(UPLOAD_FLAG,UPLOAD_BEGIN);
                            intent.putExtra(EXTRA_TEXT,"开始上传视频...");
                            sendBroadcast(intent);
                        }

                        @Override
                        public void onAfter(int id) {
                        }

                        @Override
                        public void onError(Call call, final Exception e, int id) {
                            Intent intent=new Intent(ACTION_UPLOAD_BROADCAST);
                            intent.putExtra(UPLOAD_FLAG,UPLOAD_END);
                            intent.putExtra(EXTRA_TEXT,getString(R.string.视频上传失败));
                            sendBroadcast(intent);

                            // handler.post moves the toast onto the handler's thread instead of
                            // showing it where the callback runs.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toasty.error(AppUtils.getAppContext(), e.getMessage(), Toast.LENGTH_SHORT, true).show();
                                }
                            });
                            //上传视频失败显示到通知
                            NotificationUtils.showIntentNotification(UploadService.this,
                                    getString(R.string.分享失败), getString(R.string.视频上传失败),
                                    new Intent(UploadService.this, MainActivity.class),
                                    R.mipmap.ic_launcher, NOTIFICATION_ID, 2,0);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                // The response body is AES-encrypted JSON; decrypted text that is
                                // not a JSON object with an integer code lands in the
                                // JSONException branch.
                                JSONObject jsonObject = new JSONObject(AesEncryptionUtil.decrypt(response, AES_KEY, AES_IV));
                                int code = jsonObject.getInt("code");
                                if (code == 0) {
                                    // Takes the service's lock, the same one onHandleIntent holds,
                                    // so another intent does not rewrite the shared imgPath and
                                    // releaseId fields while the cover stage reads them.
                                    synchronized (UploadService.this) {
                                        // Restores this post's cover, captured before the request,
                                        // since onHandleIntent may have set imgPath for a newer
                                        // video in the meantime.
                                        imgPath = cover;
                                        // The data field holds the new release id; if it is
                                        // missing, getString throws and the catch below sends the
                                        // failure broadcast.
                                        releaseId = jsonObject.getString("data");
                                        handleUploadVideoImg();
                                    }
                                } else {
                                    // The server rejected the video (non-zero code): an END
                                    // broadcast with the failure text, a failure notification, and
                                    // the server's message as a toast.
                                    Intent intent=new Intent(ACTION_UPLOAD_BROADCAST);
                                    intent.putExtra(UPLOAD_FLAG,UPLOAD_END);
                                    intent.putExtra(EXTRA_TEXT,getString(R.string.视频上传失败));
                                    sendBroadcast(intent);

                                    //上传视频失败显示到通知
                                    NotificationUtils.showIntentNotification(UploadService.this,
                                            getString(R.string.分享失败), getString(R.string.视频上传失败),
                                            new Intent(UploadService.this, MainActivity.class),
                                            R.mipmap.ic_launcher, NOTIFICATION_ID, 2,0);
                                    Toast.makeText(AppUtils.getAppContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Intent intent=new Intent(ACTION_UPLOAD_BROADCAST);
                                intent.putExtra(UPLOAD_FLAG,UPLOAD_END);
                                intent.putExtra(EXTRA_TEXT,getString(R.string.视频上传失败));
                                sendBroadcast(intent);
                            }
                        }

                        @Override
                        public void inProgress(float progress, long total, int id) {
                            // Broadcasts only when more than 500 ms have passed since the last
                            // one, but the notification below is updated on every progress call.
                            if (System.currentTimeMillis() - time > 500) {
                                time = System.currentTimeMillis();
                                Intent intent=new Intent(ACTION_UPLOAD_BROADCAST);
                                intent.putExtra(UPLOAD_FLAG,UPLOAD_ING);
                                intent.putExtra(EXTRA_PROGRESS,progress);
                                intent.putExtra(EXTRA_TEXT,getString(R.string.视频上传中));
                                sendBroadcast(intent);
                            }
                            // progress is scaled by 100 and truncated to a whole percentage, e.g.
                            // 0.456 gives 45.
                            NotificationUtils.showProgressNotification(UploadService.this, getString(R.string.准备分享), getString(R.string.视频上传中), new Intent(UploadService.this, MainActivity.class),
                                    false, (int) (progress * 100), R.mipmap.ic_launcher,NOTIFICATION_ID,0);
                        }
                    });
        }
    }

    /**
     * Second stage of a video post, called only from the video success callback under the
     * service's lock with imgPath and releaseId set; it sends the cover to
     * /api/release/upload_image tied to that release.
     */
    public void handleUploadVideoImg() {
        final File imgFile = new File(imgPath);
        // A missing cover at this point comes after the video request already returned code 0; the
        // post still ends with END and a failure notification.
        if (!imgFile.exists()) {
            Intent intent=new Intent(ACTION_UPLOAD_BROADCAST);
            intent.putExtra(UPLOAD_FLAG,UPLOAD_END);
            intent.putExtra(EXTRA_TEXT,getString(R.string.视频上传失败));
            sendBroadcast(intent);

            //上传视频失败显示到通知
            NotificationUtils.showIntentNotification(UploadService.this,
                    getString(R.string.分享失败), getString(R.string.视频上传失败),
                    new Intent(UploadService.this, MainActivity.class),
                    R.mipmap.ic_launcher, NOTIFICATION_ID, 2,0);
            Toast.makeText(this, "封面文件不存在，请选择正确文件路径.", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("content", "text/html; charset=utf-8");
            headers.put("enctype", "multipart/form-data");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("uId", UserUtils.getUserId());
                // Only the user id and the release id describe the cover.
                jsonObject.put("releaseId", releaseId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //加密数据
            String data = AesEncryptionUtil.encrypt(jsonObject.toString(), AES_KEY, AES_IV);
            OkHttpUtils.post().//
                    addParams("data", data)//
                    .addFile("image", UUID.randomUUID().toString()+imgPath.substring(imgPath.lastIndexOf(".")), imgFile)
                    .headers(headers)//
                    .getParams()
                    .url(ReleaseActivity.UPLOAD_DOMAIN + "/api/release/upload_image")//
                    .tag(CANCEL_TAG)//
                    .build()//
                    .connTimeOut(60000)
                    .readTimeOut(60000)
                    .writeTimeOut(60000)
                    .execute(new StringCallback() {
                        // Window for the cover's progress throttle, which is 100 ms rather than
                        // the 500 ms of the other uploads.
                        private long time = System.currentTimeMillis();

                        @Override
                        public void onBefore(Request request, int id) {

                        }

                        @Override
                        public void onAfter(int id) {
                        }

                        @Override
                        public void onError(Call call, final Exception e, int id) {
                            Intent intent=new Intent(ACTION_UPLOAD_BROADCAST);
                            intent.putExtra(UPLOAD_FLAG,UPLOAD_END);
                            intent.putExtra(EXTRA_TEXT,getString(R.string.封面上传失败));
                            sendBroadcast(intent);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toasty.error(AppUtils.getAppContext(), e.getMessage(), Toast.LENGTH_SHORT, true).show();
                                }
                            });
                            //上传封面失败显示到通知
                            NotificationUtils.showIntentNotification(UploadService.this,
                                    getString(R.string.分享失败), getString(R.string.封面上传失败),
                                    new Intent(UploadService.this, MainActivity.class),
                                    R.mipmap.ic_launcher, NOTIFICATION_ID, 2,0);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject jsonObject = new JSONObject(AesEncryptionUtil.decrypt(response, AES_KEY, AES_IV));
                                int code = jsonObject.getInt("code");
                                if (code == 0) {
                                    // Only this branch reports success for a video post; the video
                                    // stage's code 0 sends nothing of its own to receivers.
                                    NotificationUtils.showIntentNotification(UploadService.this,
                                            getString(R.string.分享成功), getString(R.string.视频上传完成),
                                            new Intent(UploadService.this, MainActivity.class),
                                            R.mipmap.ic_launcher, NOTIFICATION_ID, 2,0);
                                    Intent intent=new Intent(ACTION_UPLOAD_BROADCAST);
                                    intent.putExtra(UPLOAD_FLAG,UPLOAD_END);
                                    intent.putExtra(EXTRA_TEXT,getString(R.string.视频上传完成));
                                    sendBroadcast(intent);

                                    // The review notice toast is posted through the handler, like
                                    // the error toasts.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(AppUtils.getAppContext(), "上传成功，动态正在审核，请稍等!", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    Intent intent=new Intent(ACTION_UPLOAD_BROADCAST);
                                    intent.putExtra(UPLOAD_FLAG,UPLOAD_END);
                                    intent.putExtra(EXTRA_TEXT,getString(R.string.封面上传失败));
                                    sendBroadcast(intent);

                                    //上传封面失败显示到通知
                                    NotificationUtils.showIntentNotification(UploadService.this,
                                            getString(R.string.分享失败), getString(R.string.封面上传失败),
                                            new Intent(UploadService.this, MainActivity.class),
                                            R.mipmap.ic_launcher, NOTIFICATION_ID, 2,0);
                                    Toast.makeText(AppUtils.getAppContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Intent intent=new Intent(ACTION_UPLOAD_BROADCAST);
                                intent.putExtra(UPLOAD_FLAG,UPLOAD_END);
                                intent.putExtra(EXTRA_TEXT,getString(R.string.封面上传失败));
                                sendBroadcast(intent);
                            }
                        }

                        @Override
                        public void inProgress(float progress, long total, int id) {
                            // Same throttle-and-notify pattern as the video stage, with the cover
                            // texts and a shorter window.
                            if (System.currentTimeMillis() - time > 100) {
                                time = System.currentTimeMillis();

                                Intent intent=new Intent(ACTION_UPLOAD_BROADCAST);
                                intent.putExtra(UPLOAD_FLAG,UPLOAD_ING);
                                intent.putExtra(EXTRA_PROGRESS,progress);
                                intent.putExtra(EXTRA_TEXT,getString(R.string.封面上传中));
                                sendBroadcast(intent);
                            }
                            NotificationUtils.showProgressNotification(UploadService.this, getString(R.string.准备分享), getString(R.string.封面上传中), new Intent(UploadService.this, MainActivity.class),
                                    false, (int) (progress * 100), R.mipmap.ic_launcher,NOTIFICATION_ID,0);
                        }
                    });
        }
    }

    /**
     * Single-request image post: every file in imageFiles goes with the encrypted description to
     * /api/release/add. It reads imageFiles, title, location and canSee as onHandleIntent set
     * them.
     */
    public void handleUploadImage() {
        // Empty when the intent carried an empty path list; unlike the video and cover stages,
        // file existence is not checked here.
        if(imageFiles.isEmpty()){
            Intent intent=new Intent(ACTION_UPLOAD_BROADCAST);
            intent.putExtra(UPLOAD_FLAG,UPLOAD_END);
            intent.putExtra(EXTRA_TEXT,getString(R.string.图片上传失败));
            sendBroadcast(intent);

            //上传图片失败显示到通知
            NotificationUtils.showIntentNotification(UploadService.this,
                    getString(R.string.分享失败), getString(R.string.图片上传失败),
                    new Intent(UploadService.this, MainActivity.class),
                    R.mipmap.ic_launcher, NOTIFICATION_ID, 2,0);
            Toast.makeText(this, "图片文件不存在，请重新选择图片.", Toast.LENGTH_SHORT).show();
        }else{
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("content", "text/html; charset=utf-8");
            headers.put("enctype", "multipart/form-data");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("uId", UserUtils.getUserId());
                jsonObject.put("content", title);
                // Type "2" marks an image post; the other fields match the video request.
                jsonObject.put("type", "2");
                jsonObject.put("open", canSee);
                jsonObject.put("address", location);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //加密数据
            String data = AesEncryptionUtil.encrypt(jsonObject.toString(), AES_KEY, AES_IV);
            OkHttpUtils.post().//
                    addParams("data", data)//
                    .files("file[]",imageFiles)
                    .headers(headers)//
                    .getParams()
                    .url(ReleaseActivity.UPLOAD_DOMAIN + "/api/release/add")//
                    .tag(CANCEL_TAG)//
                    .build()//
                    .connTimeOut(60000)
                    .readTimeOut(60000)
                    .writeTimeOut(60000)
                    .execute(new StringCallback() {
                        // Throttle window for image progress broadcasts, 500 ms as for video.
                        private long time = System.currentTimeMillis();

                        @Override
                        public void onBefore(Request request, int id) {
                            Intent intent=new Intent(ACTION_UPLOAD_BROADCAST);
                            intent.putExtra(UPLOAD_FLAG,UPLOAD_BEGIN);
                            intent.putExtra(EXTRA_TEXT,getString(R.string.开始上传图片));
                            sendBroadcast(intent);
                        }

                        @Override
                        public void onAfter(int id) {
                        }

                        @Override
                        public void onError(Call call, final Exception e, int id) {
                            Intent intent=new Intent(ACTION_UPLOAD_BROADCAST);
                            intent.putExtra(UPLOAD_FLAG,UPLOAD_END);
                            intent.putExtra(EXTRA_TEXT,getString(R.string.图片上传失败));
                            sendBroadcast(intent);

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toasty.error(AppUtils.getAppContext(), e.getMessage(), Toast.LENGTH_SHORT, true).show();
                                }
                            });
                            //上传图片失败显示到通知
                            NotificationUtils.showIntentNotification(UploadService.this,
                                    getString(R.string.分享失败), getString(R.string.图片上传失败),
                                    new Intent(UploadService.this, MainActivity.class),
                                    R.mipmap.ic_launcher, NOTIFICATION_ID, 2,0);
                        }

                        // Same decrypt-and-check pattern as the video stage, but code 0 ends the
                        // post here with a success notification, an END broadcast and a review
                        // notice toast.
                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject jsonObject = new JSONObject(AesEncryptionUtil.decrypt(response, AES_KEY, AES_IV));
                                int code = jsonObject.getInt("code");
                                if (code == 0) {
                                    NotificationUtils.showIntentNotification(UploadService.this,
                                            getString(R.string.分享成功), getString(R.string.图片上传完成),
                                            new Intent(UploadService.this, MainActivity.class),
                                            R.mipmap.ic_launcher, NOTIFICATION_ID, 2,0);

                                    Intent intent=new Intent(ACTION_UPLOAD_BROADCAST);
                                    intent.putExtra(UPLOAD_FLAG,UPLOAD_END);
                                    intent.putExtra(EXTRA_TEXT,getString(R.string.图片上传完成));
                                    sendBroadcast(intent);

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(AppUtils.getAppContext(), "上传成功，动态正在审核，请稍等!", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    Intent intent=new Intent(ACTION_UPLOAD_BROADCAST);
                                    intent.putExtra(UPLOAD_FLAG,UPLOAD_END);
                                    intent.putExtra(EXTRA_TEXT,getString(R.string.图片上传失败));
                                    sendBroadcast(intent);

                                    //上传图片失败显示到通知
                                    NotificationUtils.showIntentNotification(UploadService.this,
                                            getString(R.string.分享失败), getString(R.string.图片上传失败),
                                            new Intent(UploadService.this, MainActivity.class),
                                            R.mipmap.ic_launcher, NOTIFICATION_ID, 2,0);
                                    Toast.makeText(AppUtils.getAppContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Intent intent=new Intent(ACTION_UPLOAD_BROADCAST);
                                intent.putExtra(UPLOAD_FLAG,UPLOAD_END);
                                intent.putExtra(EXTRA_TEXT,getString(R.string.图片上传失败));
                                sendBroadcast(intent);
                            }
                        }

                        @Override
                        public void inProgress(float progress, long total, int id) {
                            if (System.currentTimeMillis() - time > 500) {
                                time = System.currentTimeMillis();
                                Intent intent=new Intent(ACTION_UPLOAD_BROADCAST);
                                intent.putExtra(UPLOAD_FLAG,UPLOAD_ING);
                                intent.putExtra(EXTRA_PROGRESS,progress);
                                intent.putExtra(EXTRA_TEXT,getString(R.string.图片上传中));
                                sendBroadcast(intent);
                            }
                            // Same notification id as the result notifications above, so the
                            // result is shown under the id the progress bar used.
                            NotificationUtils.showProgressNotification(UploadService.this, getString(R.string.准备分享), getString(R.string.图片上传中), new Intent(UploadService.this, MainActivity.class),
                                    false, (int) (progress * 100), R.mipmap.ic_launcher,NOTIFICATION_ID,0);
                        }
                    });
        }
    }
}
