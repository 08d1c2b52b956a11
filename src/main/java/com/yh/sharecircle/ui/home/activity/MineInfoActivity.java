/*
 * Shows the signed-in user's avatar, nickname, email and sex, and lets the user open the nickname
 * editor, open their album, or replace the avatar. Tapping the avatar checks storage and camera
 * permissions, opens a one-image picker, and onActivityResult chooses the cut, compressed or
 * original path, shows it at once and uploads it to UPLOAD_DOMAIN. On a zero response code the
 * user stored in Hawk gets the new avatar URL and an UpdateUserEvent is posted. On failure the
 * view falls back to the avatar in userModel. Events reach onUpdateUserEvent only between onStart
 * and onStop, because EventBus registration follows those callbacks.
 */
package com.yh.sharecircle.ui.home.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.mylibrary.Constant;
import com.mylibrary.okhttputils.OkHttpUtils;
import com.mylibrary.okhttputils.callback.StringCallback;
import com.mylibrary.utils.AesEncryptionUtil;
import com.mylibrary.utils.AppUtils;
import com.mylibrary.utils.ImageLoadUtil;
import com.orhanobut.hawk.Hawk;
import com.yh.sharecircle.R;
import com.yh.sharecircle.activity.BaseActivity;
import com.yh.sharecircle.event.UpdateUserEvent;
import com.yh.sharecircle.model.ShareModel;
import com.yh.sharecircle.model.SystemInfoModel;
import com.yh.sharecircle.model.UserModel;
import com.yh.sharecircle.utils.UserUtils;
import com.yh.sharecircle.widget.easypermissions.AfterPermissionGranted;
import com.yh.sharecircle.widget.easypermissions.AppSettingsDialog;
import com.yh.sharecircle.widget.easypermissions.EasyPermissions;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MineInfoActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    //返回
    private TextView cancel_tv;
    //头像 昵称 相册 邮箱 性别
    private ImageView avatar_img;
    private RelativeLayout name_rl,album_rl;
    private TextView name_tv,mail_tv,sex_tv;

    /**
     * Request code handed to the picker's forResult and matched again in onActivityResult.
     */
    public static final int REQUEST_ALBUM = 0x70;//选择图片
    /**
     * Request code shared by the permission request and the AfterPermissionGranted annotation on
     * storageAndCameraTask.
     */
    private static final int RC_EXTERNAL_STORAGE_PERM = 125;//图片权限
    /**
     * Passed back to the picker through selectionMedia, so the last pick shows as preselected.
     * Each picker result replaces it.
     */
    private List<LocalMedia> selectImageList = new ArrayList<>();//选取的图片集合
    /**
     * Set in onActivityResult just before uploadUserImg reads it, both for the preview and for the
     * multipart file.
     */
    private String imagePath = "";

    /**
     * Created while the activity is built on the main thread, so runnables posted to it run on the
     * UI thread.
     */
    private Handler handler = new Handler();

    private UserModel userModel;

    /**
     * Static, so a domain applied by initData stays in place for every later instance in the same
     * process.
     */
    public static String UPLOAD_DOMAIN = Constant.HOST_HTTP+Constant.VIDEO_HOST+Constant.HOST_PORT_UPLOAD;


    /**
     * Tells Gson the target type when the upload response's data object is parsed into a
     * UserModel.
     */
    private Type userType = new TypeToken<UserModel>() {
    }.getType();
    private Gson gson = new GsonBuilder().create();


    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means name or avatar events posted while
        // this screen is stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_info);
        // initData must run first, because initView fills the views from userModel.
        initData();
        initView();
    }

    /**
     * Loads the stored user, then scans the cached system info for entries whose id is "6" and
     * that have a non-empty share URL. If several match, the last one wins. If nothing is cached,
     * the default UPLOAD_DOMAIN stays.
     */
    private void initData(){
        userModel = UserUtils.getUserInfo();
        SystemInfoModel systemInfoModel = Hawk.get("systemInfo");
        if(systemInfoModel!=null){
            List<ShareModel> system = systemInfoModel.getSystem();
            if(system.size()!=0&&!system.isEmpty()){
                for(int i = 0;i<system.size();i++){
                    if(system.get(i).getMs_id().equals("6")){
                        //分享域名
                        if(!TextUtils.isEmpty(system.get(i).getMs_share_url())){
                            UPLOAD_DOMAIN = system.get(i).getMs_share_url();
                        }
                    }
                }
            }
        }
    }

    private void initView() {
        cancel_tv = findViewById(R.id.cancel_tv);
        cancel_tv.setOnClickListener(this);

        avatar_img = findViewById(R.id.avatar_img);
        avatar_img.setOnClickListener(this);

        name_rl = findViewById(R.id.name_rl);
        name_rl.setOnClickListener(this);
        name_tv = findViewById(R.id.name_tv);
        album_rl =findViewById(R.id.album_rl);
        album_rl.setOnClickListener(this);
        mail_tv = findViewById(R.id.mail_tv);
        sex_tv = findViewById(R.id.sex_tv);

        // With no stored user, the views keep their layout defaults.
        if(userModel!=null){
            ImageLoadUtil.loadCircleImageView(userModel.getMu_avatar(),avatar_img, R.drawable.detail_avatar_secret);
            name_tv.setText(userModel.getMu_name());
            mail_tv.setText(userModel.getMu_email());
            // Only "0" maps to 男. Any other value, including an empty string, shows 女.
            if (userModel.getMu_sex().equals("0")){
                sex_tv.setText("男");
            }else {
                sex_tv.setText("女");
            }

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_tv:
                closeActivity();
                break;
            case R.id.avatar_img:
                storageAndCameraTask();
                break;
            case R.id.name_rl:
                // The editor starts pre-filled with the current name and reports changes back
                // through an UpdateUserEvent, not an activity result.
                Intent intent = new Intent(MineInfoActivity.this, MineNameEditActivity.class);
                intent.putExtra(MineNameEditActivity.USER_NAME, userModel.getMu_name());
                intentTo(intent);
                break;
            case R.id.album_rl:
                Intent albumIntent = new Intent(this, UserAlbumActivity.class);
                albumIntent.putExtra(UserInfoActivity.USER_ID,userModel.getMu_id());
                albumIntent.putExtra(UserInfoActivity.USER_NAME,userModel.getMu_name());
                // A missing avatar is sent as "" rather than null.
                albumIntent.putExtra(UserInfoActivity.USER_AVATAR,TextUtils.isEmpty(userModel.getMu_avatar())? "" :userModel.getMu_avatar());
                intentTo(albumIntent);
                break;
            default:
                break;
        }
    }
    /**
     * 请求权限
     */
    @AfterPermissionGranted(RC_EXTERNAL_STORAGE_PERM)
    public void storageAndCameraTask() {
        // Both permissions are needed. If they are already held the picker opens at once;
        // otherwise EasyPermissions asks, and the answer comes back through
        // onRequestPermissionsResult.
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, perms)) {
            //有权限
            chooseImage();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.请允许使用您的相机权限),
                    RC_EXTERNAL_STORAGE_PERM, perms);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the system result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        //有权限
        chooseImage();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The settings dialog appears only when a permission was permanently denied; other denials
        // do nothing. Coming back from settings lands in onActivityResult with
        // DEFAULT_SETTINGS_REQ_CODE.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }


    private void chooseImage() {
        // Single selection with min and max of one, so the result list holds exactly one item.
        // Compressed copies go to getPath(), and images under 100 KB are left uncompressed.
        PictureSelector.create(MineInfoActivity.this)
                .openGallery(PictureMimeType.ofImage()) //全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(R.style.picture_default_style) //主题样式设置 具体参考 values/styles
                .maxSelectNum(1) // 最大图片选择数量
                .minSelectNum(1) // 最小选择数量
                .imageSpanCount(4) // 每行显示个数
                .selectionMode(PictureConfig.SINGLE) // 多选 or 单选
                .previewImage(true) // 是否可预览图片
                .previewVideo(true) // 是否可预览视频
                .enablePreviewAudio(false) // 是否可播放音频
                .isCamera(true) // 是否显示拍照按钮
                .isZoomAnim(true) // 图片列表点击 缩放效果 默认true
                .compress(true) // 是否压缩
                .synOrAsy(true) //同步true或异步false 压缩 默认同步
                .compressSavePath(getPath())//压缩图片保存地址
                .glideOverride(160,160)// glide 加载宽高，越小图片列表越流畅
                .isGif(false)// 是否显示gif图片
                .enableCrop(false)// 是否裁剪 true or false
                .openClickSound(false)
                .selectionMedia(selectImageList)// 是否传入已选图片
                .minimumCompressSize(100) // 小于100kb的图片不压缩
                .forResult(REQUEST_ALBUM); //结果回调onActivityResult code
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The toast shows on every return from the settings screen, whether or not the permission
        // was granted there.
        if(requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE){
            Toast.makeText(MineInfoActivity.this,getString(R.string.请允许使用您的相机权限),Toast.LENGTH_SHORT).show();
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ALBUM:
                    // 图片选择结果回调
                    selectImageList = PictureSelector.obtainMultipleResult(data);
                    // Safe to take index 0 because the picker was limited to a single selection.
                    LocalMedia localMedia = selectImageList.get(0);
                    // The compressed path wins whenever isCompressed is true. The cut path is used
                    // only when cut and not compressed. Otherwise the original is used. Example:
                    // cut true with compressed false gives getCutPath; cut true with compressed
                    // true gives getCompressPath.
                    if (localMedia.isCut() && !localMedia.isCompressed()) {
                        // 裁剪过
                        imagePath = localMedia.getCutPath();
                    } else if (localMedia.isCompressed() || (localMedia.isCut() && localMedia.isCompressed())) {
                        // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                        imagePath = localMedia.getCompressPath();
                    } else {
                        // 原图
                        imagePath = localMedia.getPath();
                    }

                    Log.d("MineInfoActivity",imagePath);
                    // The new image is shown before the upload finishes. The failure branches in
                    // uploadUserImg restore the old avatar from userModel.
                    ImageLoadUtil.loadCircleImageView(imagePath,avatar_img, R.drawable.detail_avatar_secret);
                    uploadUserImg();

                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Returns the compression folder under the external cache dir. The mkdirs result is ignored,
     * so an already existing folder, where mkdirs returns false, still yields the path.
     */
    private String getPath() {
        String path = getExternalCacheDir() + "/Luban/image/";
        File file = new File(path);
        if (file.mkdirs()) {
        }
        return path;
    }

    /**
     * Runs on the main thread. NAME refreshes the nickname and IMAGE reloads the avatar; other
     * types are ignored. Both cases re-read userModel, so later navigation and upload fallbacks
     * use the newest stored user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUserEvent(UpdateUserEvent event) {
        if(event.getUpdate_type().equals(UpdateUserEvent.NAME)){
            name_tv.setText(UserUtils.getUserInfo().getMu_name());
            userModel = UserUtils.getUserInfo();
        }else if(event.getUpdate_type().equals(UpdateUserEvent.IMAGE)){
            ImageLoadUtil.loadCircleImageView(UserUtils.getUserInfo().getMu_avatar(),avatar_img, R.drawable.detail_avatar_secret);
            userModel = UserUtils.getUserInfo();
        }
    }

    /**
     * 上传头像
     */
    public void uploadUserImg() {
        // Sends uId as AES-encrypted JSON in the "data" field, plus the image as "avatar" under a
        // random name that keeps the original extension. Example: "/cache/p.jpg" is sent as
        // "<random uuid>.jpg".
        Map<String, String> hearders = new HashMap<>();
        hearders.put("content", "text/html; charset=utf-8");
        hearders.put("enctype", "multipart/form-data");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uId", UserUtils.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String encryptResult = AesEncryptionUtil.encrypt(jsonObject.toString(), "YOUR_AES_KEY", "YOUR_AES_IV");
        // The upload allows 60 seconds each for connecting, reading and writing.
        OkHttpUtils.post()
                .addParams("data",encryptResult)
                .addFile("avatar", UUID.randomUUID().toString()+imagePath.substring(imagePath.lastIndexOf(".")), new File(imagePath))
                .headers(hearders)
                .getParams()
                .url(UPLOAD_DOMAIN+"/api/users/updateavatar")
                .build()
                .connTimeOut(60000)
                .readTimeOut(60000)
                .writeTimeOut(60000)
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // The progress dialog is posted through handler so it is shown on the UI
                        // thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setProgress("正在上传头像...");
                            }
                        });
                    }
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Closes progress and puts the previous avatar back in place of the unsent
                        // preview.
                        setCloseProgress();
                        ImageLoadUtil.loadCircleImageView(userModel.getMu_avatar(),avatar_img, R.drawable.detail_avatar_secret);
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        setCloseProgress();
                        try {
                            // The reply is decrypted with the same key and IV, then parsed. Only
                            // code 0 counts as success.
                            JSONObject jsonObject = new JSONObject(AesEncryptionUtil.decrypt(response,"YOUR_AES_KEY","YOUR_AES_IV"));
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                JSONObject json_data = jsonObject.getJSONObject("data");
                                UserModel user = gson.fromJson(json_data.toString(), userType);
                                // Only the avatar field is copied onto the stored user, so the
                                // other cached fields stay as they were. The user is saved under
                                // the "user" key, and the IMAGE event lets listening screens
                                // reload.
                                UserModel userInfo = UserUtils.getUserInfo();

                                userInfo.setMu_avatar(user.getMu_avatar());
                                Hawk.put("user", userInfo);
                                EventBus.getDefault().post(new UpdateUserEvent(UpdateUserEvent.IMAGE));
                            } else {
                                // A non-zero code reverts the preview and toasts the server's
                                // message through the application context.
                                ImageLoadUtil.loadCircleImageView(userModel.getMu_avatar(),avatar_img, R.drawable.detail_avatar_secret);
                                Toast.makeText(AppUtils.getAppContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unparsable reply also reverts the preview.
                            ImageLoadUtil.loadCircleImageView(userModel.getMu_avatar(),avatar_img, R.drawable.detail_avatar_secret);
                        }
                    }
                });
    }

}
