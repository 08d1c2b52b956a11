/*
 * Edits the user's nickname. It starts from the USER_NAME extra, keeps a live "n/12" counter and
 * an empty-field hint, and submits the trimmed text. Each submit starts a new thread that runs
 * taskUpdateUserInfo, then getDnsUpdateUserInfo, then updateUserInfo, which posts uId and name as
 * AES-encrypted JSON to a URL built from MainActivity.DOMAIN. On a zero code the Hawk user gets
 * the returned name, an UpdateUserEvent NAME is posted and the screen closes. Otherwise the server
 * message is toasted.
 */
package com.yh.sharecircle.ui.home.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mylibrary.Constant;
import com.mylibrary.okhttputils.OkHttpUtils;
import com.mylibrary.okhttputils.callback.StringCallback;
import com.mylibrary.utils.AesEncryptionUtil;
import com.mylibrary.utils.AppUtils;
import com.orhanobut.hawk.Hawk;
import com.yh.sharecircle.R;
import com.yh.sharecircle.activity.BaseActivity;
import com.yh.sharecircle.event.UpdateUserEvent;
import com.yh.sharecircle.model.UserModel;
import com.yh.sharecircle.utils.UserUtils;

import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MineNameEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the starting nickname; MineInfoActivity fills it before opening this
     * screen.
     */
    public static final String USER_NAME = "USER_NAME";
    //返回 完成
    private TextView cancel_tv, finish_tv;
    //输入框
    private EditText release_content_et;
    //显示提示
    private TextView release_content_tip_tv, release_content_numb_tv;

    /**
     * Holds the trimmed text after each edit and is read by onClick and updateUserInfo. Until the
     * first edit it holds the extra as received.
     */
    private String name_content = "";

    private Handler handler = new Handler();
    private Type userType = new TypeToken<UserModel>() {
    }.getType();
    private Gson gson = new GsonBuilder().create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_name_edit);
        initData();
        initView();
    }

    private void initData(){
        name_content = getIntent().getStringExtra(USER_NAME);
    }

    private void initView() {
        cancel_tv = (TextView) findViewById(R.id.cancel_tv);
        cancel_tv.setOnClickListener(this);
        finish_tv = (TextView) findViewById(R.id.finish_tv);
        finish_tv.setOnClickListener(this);
        release_content_et = (EditText) findViewById(R.id.release_content_et);

        release_content_tip_tv = (TextView) findViewById(R.id.release_content_tip_tv);
        release_content_numb_tv = (TextView) findViewById(R.id.release_content_numb_tv);

        release_content_et.setText(name_content);
        // The counter shows the length out of 12; a starting name "Tom" shows "3/12".
        release_content_numb_tv.setText(name_content.length() + "/12");


        //监听这个传过来的字符
        release_content_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Counts the raw text, spaces included, while name_content keeps the trimmed form.
                release_content_numb_tv.setText(charSequence.length() + "/12");
            }
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    release_content_tip_tv.setVisibility(View.VISIBLE);
                } else {
                    release_content_tip_tv.setVisibility(View.GONE);
                }
                // Only warns at exactly 12 characters. The watcher itself neither cuts nor blocks
                // input.
                if (editable.length() == 12) {
                    Toast.makeText(MineNameEditActivity.this, getString(R.string.你输入的内容已经达到限制), Toast.LENGTH_LONG).show();
                }
                // Trimming makes whitespace-only input count as empty: two spaces give "", and
                // finish then shows 请输入昵称.
                name_content = editable.toString().trim();
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_tv:
                closeActivity();
                break;
            case R.id.finish_tv:
                // The empty check uses the trimmed text, not the field's raw length.
                if (name_content.length() == 0) {
                    Toast.makeText(this, "请输入昵称",Toast.LENGTH_SHORT).show();
                } else {
                    /*
                      修改提交
                     */
                    new Thread(taskUpdateUserInfo).start();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Every tap on finish with a non-empty name starts its own thread and its own request.
     */
    Runnable taskUpdateUserInfo = new Runnable() {
        @Override
        public void run() {
            getDnsUpdateUserInfo();
        }
    };

    /**
     * path is the full endpoint URL built by getDnsUpdateUserInfo. The request sends uId and the
     * current name_content.
     */
    public void updateUserInfo(String path) {


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uId", UserUtils.getUserId());
            jsonObject.put("name", name_content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encryptResult = AesEncryptionUtil.encrypt(jsonObject.toString(), "YOUR_AES_KEY", "YOUR_AES_IV");

        OkHttpUtils.post()
                .addParams("data", encryptResult)
                .getParams()
                .url(path)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // The request starts from the worker thread created in onClick, so the
                        // progress dialog is posted to the main-thread handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setProgress();
                            }
                        });
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Error handling is also posted through handler so the dialog close and
                        // the toast run on the UI thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setCloseProgress();
                                Toast.makeText(MineNameEditActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        setCloseProgress();
                        try {
                            JSONObject jsonObject = new JSONObject(AesEncryptionUtil.decrypt(response, "YOUR_AES_KEY", "YOUR_AES_IV"));
                            int code = jsonObject.getInt("code");
                            System.out.println("code:" + code);
                            if (code == 0) {
                                JSONObject json_data = jsonObject.getJSONObject("data");
                                UserModel user = gson.fromJson(json_data.toString(), userType);

                                // Only the name is copied onto the stored user and saved under
                                // "user". The NAME event lets a registered MineInfoActivity
                                // refresh before this screen closes.
                                UserModel userInfo = UserUtils.getUserInfo();
                                userInfo.setMu_name(user.getMu_name());
                                Hawk.put("user", userInfo);

                                EventBus.getDefault().post(new UpdateUserEvent(UpdateUserEvent.NAME));
                                closeActivity();
                            } else {
                                Toast.makeText(AppUtils.getAppContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    private void getDnsUpdateUserInfo() {
        // The domain is read at submit time, so a change to MainActivity.DOMAIN applies from the
        // next request. The URL is HOST_HTTP + domain + HOST_PORT + the endpoint path.
        String curDomain = MainActivity.DOMAIN;
        updateUserInfo(Constant.HOST_HTTP + curDomain + Constant.HOST_PORT + "/api/users/updateUserInfo");
    }
}
