/*
 * Shows the entry to recommend to friends. On creation it reads the cached system info from Hawk,
 * picks the share entry whose id is "1", and fills the title, link and image views from it. Clicks
 * copy text to the clipboard, save the entry's image to the picture folder and the gallery, or
 * open a text share intent. getShareData is a second path: it posts an AES-encrypted user id,
 * decrypts the reply and fills the same views from the first returned entry, and taskShare starts
 * it through getDnsShare. Both paths set the share field, which the download and share buttons
 * read.
 */
package com.yh.sharecircle.ui.home.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mylibrary.Constant;
import com.mylibrary.okhttputils.OkHttpUtils;
import com.mylibrary.okhttputils.callback.FileCallBack;
import com.mylibrary.okhttputils.callback.StringCallback;
import com.mylibrary.utils.AesEncryptionUtil;
import com.mylibrary.utils.AppUtils;
import com.mylibrary.utils.EncryptUtils;
import com.mylibrary.utils.ImageLoadUtil;
import com.mylibrary.utils.ShareUtils;
import com.mylibrary.widget.toast.Toasty;
import com.orhanobut.hawk.Hawk;
import com.yh.sharecircle.R;
import com.yh.sharecircle.activity.BaseActivity;
import com.yh.sharecircle.model.ShareModel;
import com.yh.sharecircle.model.SystemInfoModel;
import com.yh.sharecircle.utils.UserUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks: onClick picks the action by view id for the back, copy, download and
 * share buttons.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {

    private TextView share_name;
    private TextView share_link;
    private TextView copy_name;
    private TextView copy_link;
    private ImageView share_image;
    private TextView btn_down;
    private TextView btn_share;

    /**
     * Set only by the network reply in getShareData. initView reads the cache into a local
     * variable of the same name, so this field stays null until that reply arrives.
     */
    private SystemInfoModel systemInfoModel;
    /**
     * Entry currently on screen. While it is null, the download and share buttons do nothing.
     */
    private ShareModel share;
    /**
     * Gson and a type token for SystemInfoModel. getShareData uses them to parse the data object
     * of the getInfo reply.
     */
    private Gson gson = new GsonBuilder().create();
    private Type shareType = new TypeToken<SystemInfoModel>() {
    }.getType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // initData has an empty body, so all view setup and cache reading happens in initView.
        initData();
        initView();
    }

    private void initData() {

    }

    private void initView() {
        // btn_pre and title are not declared in this class, so they come from BaseActivity. The
        // header's back button is sent to onClick like the other buttons.
        btn_pre = findViewById(R.id.btn_pre);
        btn_pre.setOnClickListener(this);
        title = findViewById(R.id.head_title);
        title.setText("推荐给好友");

        share_name = findViewById(R.id.share_name);
        share_link = findViewById(R.id.share_link);
        copy_name = findViewById(R.id.copy_name);
        copy_name.setOnClickListener(this);
        copy_link = findViewById(R.id.copy_link);
        copy_link.setOnClickListener(this);
        share_image = findViewById(R.id.share_image);


        btn_down = findViewById(R.id.btn_down);
        btn_down.setOnClickListener(this);
        btn_share = findViewById(R.id.btn_share);
        btn_share.setOnClickListener(this);

        //  获取缓存信息
        SystemInfoModel systemInfoModel = Hawk.get("systemInfo");
        // Hawk returns null when nothing is cached under "systemInfo". In that case the views keep
        // their layout defaults.
        if (systemInfoModel != null) {
            List<ShareModel> shares = systemInfoModel.getSystem();
            // The list is assumed to be non-null, and an empty list skips the loop. The loop does
            // not break, so if two entries have ms_id "1", the views and share end up holding the
            // later one.
            if (!(shares.size() == 0) && !(shares.isEmpty())) {
                for (int i = 0; i < shares.size(); i++) {
                    if (shares.get(i).getMs_id().equals("1")) {
                        share = shares.get(i);
                        share_name.setText(share.getMs_title());
                        share_link.setText(share.getMs_share_url());
                        // The forum URL is both the image shown here and the file that the
                        // download button saves.
                        ImageLoadUtil.loadImageView(share.getMs_forum_url(), share_image, R.drawable.default_image);
                    }
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.copy_name:
                // Copies only the title text currently shown.
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(share_name.getText());
                Toast.makeText(AppUtils.getAppContext(), "已复制", Toast.LENGTH_SHORT).show();
                break;
            case R.id.copy_link:
                ClipboardManager cmb2 = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the title and link joined by one space: a title "Abc" and a link "u" give
                // "Abc u".
                cmb2.setText(share_name.getText() + " " + share_link.getText());
                Toast.makeText(AppUtils.getAppContext(), "已复制", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_down:
                // The download starts only when an entry is shown and it has an image URL.
                // Otherwise the click is ignored with no message.
                if (share != null && !TextUtils.isEmpty(share.getMs_forum_url())) {
                    // The file name is the MD5 string of the image URL plus ".png". Downloading
                    // the same URL again therefore targets the same path under
                    // Constant.PATH_PICTURE.
                    final String imageName = EncryptUtils.encryptMD5ToString(share.getMs_forum_url());
                    OkHttpUtils.get().url(share.getMs_forum_url()).build()
                            .execute(new FileCallBack(Constant.PATH_PICTURE, imageName + ".png") {
                                @Override
                                public void onBefore(Request request, int id) {
                                    // The toast is posted to handler, which was created with the
                                    // activity and so runs on the main thread's looper.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Drawable d = getResources().getDrawable(R.drawable.icon_down);
                                            Toasty.normal(AppUtils.getAppContext(), "正在下载图片", Toast.LENGTH_LONG, d).show();
                                        }
                                    });
                                }

                                @Override
                                public void onAfter(int id) {
                                    super.onAfter(id);
                                }

                                @Override
                                public void inProgress(float progress, long total, int id) {

                                }

                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toasty.error(AppUtils.getAppContext(), "下载失败，请重新下载", Toast.LENGTH_SHORT, true).show();
                                        }
                                    });
                                }

                                @Override
                                public void onResponse(File file, int id) {
//                              自动刷新相册
                                    try {
                                        // After the file is written, it is inserted into the
                                        // system image store with the hash as both title and
                                        // description. If the file is missing, the error is only
                                        // logged.
                                        MediaStore.Images.Media.insertImage(getContentResolver(), Constant.PATH_PICTURE + "/" + imageName + ".png", imageName, imageName);
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    // The media scanner broadcast for the same path makes the
                                    // saved file show up in gallery apps.
                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(Constant.PATH_PICTURE + "/" + imageName + ".png"))));
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toasty.success(AppUtils.getAppContext(), "下载成功\n二维码已保存在相册中", Toast.LENGTH_SHORT, true).show();
                                        }
                                    });
                                }
                            });
                }

                break;
            case R.id.btn_share:
                // 分享文字
                if (share != null) {
                    // Shares the title and URL as plain text on two lines. The intent is built by
                    // ShareUtils.
                    startActivity(ShareUtils.getShareTextIntent(share.getMs_title() + "\n" + share.getMs_share_url()));
                }
                break;
            case R.id.btn_pre:
                closeActivity();
                break;
            default:
                break;
        }
    }

    /**
     * The request body is one form parameter, "data", holding the AES-encrypted JSON {"uId": ...}.
     * The reply is decrypted with the same key and IV before parsing.
     */
    public void getShareData(String path) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uId", UserUtils.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = AesEncryptionUtil.encrypt(jsonObject.toString(), "REPLACE_AES_KEY_", "REPLACE_AES_IV__");
        OkHttpUtils.post()
                .addParams("data", data)
                .getParams()
                .url(path)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }

                    // On a failed request the views stay unchanged and no message is shown.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            response = AesEncryptionUtil.decrypt(response, "REPLACE_AES_KEY_", "REPLACE_AES_IV__");
                            JSONObject jsonObject = new JSONObject(response);
                            // A code of 0 means success. Any other code shows the server's
                            // "message" text as a toast.
                            int code = jsonObject.getInt("code");
                            System.out.println(jsonObject.toString());
                            if (code == 0) {
                                JSONObject json_data = jsonObject.getJSONObject("data");
                                systemInfoModel = gson.fromJson(json_data.toString(), shareType);
                                List<ShareModel> shares = systemInfoModel.getSystem();
                                if (!(shares.size() == 0) && !(shares.isEmpty())) {
                                    // Unlike the cache path in initView, which looks for ms_id
                                    // "1", this takes the first entry of the returned list.
                                    share = shares.get(0);
                                    share_name.setText(share.getMs_title());
                                    share_link.setText(share.getMs_share_url());
                                    ImageLoadUtil.loadImageView(share.getMs_forum_url(), share_image, R.drawable.default_image);
                                }
                            } else {
                                Toast.makeText(AppUtils.getAppContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                            // Runs after either code branch, but is skipped when decrypting or
                            // parsing throws a JSONException.
                            setCloseProgress();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Wraps getDnsShare so the fetch can be passed wherever a Runnable is expected.
     */
    Runnable taskShare = new Runnable() {
        public void run() {
            getDnsShare();
        }
    };
    /**
     * Created while the activity is constructed, so it posts to the main thread's looper.
     */
    private Handler handler = new Handler();

    private void getDnsShare() {
        // The URL is scheme constant, then the domain held in MainActivity.DOMAIN at call time,
        // then the port constant, then the getInfo path.
        String curDomain = MainActivity.DOMAIN;
        String shareUrl = Constant.HOST_HTTP + curDomain + Constant.HOST_PORT + "/api/system/getInfo";
        getShareData(shareUrl);
    }
}
