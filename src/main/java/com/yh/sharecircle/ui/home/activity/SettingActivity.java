/*
 * Settings screen that binds its views with ButterKnife and handles password change, cache
 * clearing, feedback, update checks, logout and a password-login switch. The switch choice is
 * saved in SharedPreferences under usePassWdLogin, but it is shown as on only while a secret_key
 * is also stored in Hawk. onResume applies that rule again after returning from the key setup
 * screen. The update row starts taskUpdate on a new thread, which builds the version URL and calls
 * checkUpdate. checkUpdate sends the installed version as an AES-encrypted data field and either
 * hands the decrypted update description to UpdateAgent or reports that the app is current.
 */
package com.yh.sharecircle.ui.home.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mylibrary.Constant;
import com.mylibrary.okhttputils.OkHttpUtils;
import com.mylibrary.okhttputils.callback.StringCallback;
import com.mylibrary.update.UpdateAgent;
import com.mylibrary.update.UpdateInfo;
import com.mylibrary.utils.AesEncryptionUtil;
import com.mylibrary.utils.AppUtils;
import com.mylibrary.utils.FileUtils;
import com.mylibrary.utils.SharedPreferencesUtil;
import com.orhanobut.hawk.Hawk;
import com.yh.sharecircle.R;
import com.yh.sharecircle.activity.BaseActivity;
import com.yh.sharecircle.activity.LockSetActivity;
import com.yh.sharecircle.event.LoginEvent;
import com.yh.sharecircle.widget.switchbutton.SwitchButton;

import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {


    public static final int LOCKSET_CODE = 10030;
    @BindView(R.id.btn_pre)
    TextView btnPre;
    @BindView(R.id.head_title)
    TextView headTitle;
    @BindView(R.id.switch_button)
    SwitchButton switchButton;
    @BindView(R.id.setting_updatepsw_tv)
    TextView settingUpdatepswTv;
    @BindView(R.id.setting_updatepsw_ll)
    LinearLayout settingUpdatepswLl;
    @BindView(R.id.setting_delete_tv)
    TextView settingDeleteTv;
    @BindView(R.id.setting_delete_ll)
    LinearLayout settingDeleteLl;
    @BindView(R.id.setting_feedback_ll)
    LinearLayout settingFeedbackLl;
    @BindView(R.id.setting_updatav_tv)
    TextView settingUpdataVTv;
    @BindView(R.id.setting_updatav_ll)
    LinearLayout settingUpdataVLl;
    @BindView(R.id.logout_bt)
    Button logoutBt;


    private Gson gson = new GsonBuilder().create();
    /**
     * Created during activity construction, so the progress dialog posted from the update callback
     * runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Update description from the latest successful check; replaced on each later one.
     */
    private UpdateInfo updateModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must follow setContentView so the @BindView fields find their views before init uses
        // them.
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        headTitle.setText(R.string.设置);
        // Shows the cache size as FileUtils reports it; onResume refreshes it on each return.
        settingDeleteTv.setText(FileUtils.getTotalCacheSize(AppUtils.getAppContext()) + "");
        settingUpdataVTv.setText("V" + AppUtils.getAppVersionName(AppUtils.getAppContext()));

        switchButton.setChecked(SharedPreferencesUtil.getInstance().getBoolean("usePassWdLogin", false));
        // Shows the saved choice, but forces the switch off when no secret key is stored, so it
        // never appears on without a key.
        if (TextUtils.isEmpty(Hawk.get("secret_key", ""))) {//秘钥为空
            switchButton.setChecked(false);
        }
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {

                // Turning the switch on with no key opens LockSetActivity with isChangeKey true.
                // The choice is saved either way, and onResume turns the switch back off if no key
                // was made.
                if (isChecked && TextUtils.isEmpty(Hawk.get("secret_key", ""))) {//开启并且秘钥为空
                    Intent intent = new Intent(SettingActivity.this, LockSetActivity.class);
                    intent.putExtra("isChangeKey", true);
                    intentTo(intent);
                }
                SharedPreferencesUtil.getInstance().putBoolean("usePassWdLogin", isChecked);

            }
        });


    }

    /**
     * ButterKnife routes clicks on every listed id to this one handler.
     */
    @OnClick({R.id.setting_updatepsw_ll, R.id.setting_delete_ll, R.id.setting_feedback_ll, R.id.setting_updatav_ll, R.id.logout_bt, R.id.btn_pre})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.setting_updatepsw_ll:
                intentTo(new Intent(this, UpdatePswActivity.class));
                break;
            case R.id.setting_delete_ll:
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.温馨提示))
                        .setMessage(getString(R.string.您确定要清除缓存吗))
                        .setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The four deletions are joined with &&, so they run in order and
                                // stop at the first that returns false. The label is reset and
                                // success shown only when all four succeed.
                                if (FileUtils.deleteDir(AppUtils.getAppContext().getExternalCacheDir())
                                        && FileUtils.deleteDir(AppUtils.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES))
                                        && FileUtils.deleteDir(AppUtils.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS))
                                        && FileUtils.clearAllCache(AppUtils.getAppContext())) {
                                    SettingActivity.this.settingDeleteTv.setText("0.00B");
                                    Toast.makeText(SettingActivity.this, getString(R.string.清除成功), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(SettingActivity.this, getString(R.string.清除失败), Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.取消), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case R.id.setting_feedback_ll:
                intentTo(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.setting_updatav_ll:
                // The check runs through taskUpdate on a new Thread rather than on the UI thread.
                new Thread(taskUpdate).start();
                break;
            case R.id.logout_bt:
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.温馨提示))
                        .setMessage(getString(R.string.您确定要退出登录吗))
                        .setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Logout order: a LOGIN_OUT event is posted first, then the stored
                                // user is removed from Hawk and the screen closes.
                                EventBus.getDefault().post(new LoginEvent(LoginEvent.LOGIN_OUT));
                                Hawk.delete("user");
                                closeActivity();
                            }
                        })
                        .setNegativeButton(getString(R.string.取消), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case R.id.btn_pre:
                closeActivity();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the cache size and re-derives the switch on each return: it is on only if
        // usePassWdLogin is true and a non-empty secret_key exists.
        settingDeleteTv.setText(FileUtils.getTotalCacheSize(AppUtils.getAppContext()) + "");
        if (SharedPreferencesUtil.getInstance().getBoolean("usePassWdLogin", false) && !TextUtils.isEmpty(Hawk.get("secret_key", ""))) {
            switchButton.setChecked(true);
        } else {
            switchButton.setChecked(false);
        }
    }

    /**
     * 检查更新
     */
    public void checkUpdate(String path) {
        // The request carries the installed version code and name plus type "1", all sent
        // AES-encrypted as the single form field data.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mv_code_num", AppUtils.getAppVersionCode(this));
            jsonObject.put("mv_version", AppUtils.getAppVersionName(this));
            jsonObject.put("type", "1");

        } catch (JSONException e) {
            e.printStackTrace();

        }
        String data = AesEncryptionUtil.encrypt(jsonObject.toString(), "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER");

        OkHttpUtils.post()
                .addParams("data", data)
                .getParams()
                .url(path)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // Posted through handler so the progress dialog appears on the thread that
                        // created the activity.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setProgress("检测更新中...");


                            }
                        });

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure only closes the dialog; no message is shown.
                        setCloseProgress();


                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Gson target type for the data object of a successful reply.
                        Type updateType = new TypeToken<UpdateInfo>() {
                        }.getType();

                        try {

                            JSONObject jsonObject = new JSONObject(AesEncryptionUtil.decrypt(response, "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER"));
                            int code = jsonObject.getInt("code");
                            // Code 0 means an update is offered: the data object is parsed into
                            // UpdateInfo and UpdateAgent checks it. Code 2 shows that the app is
                            // up to date. Any other code only closes the dialog.
                            if (code == 0) {
                                JSONObject json = jsonObject.getJSONObject("data");
                                updateModel = gson.fromJson(json.toString().trim(), updateType);
                                UpdateAgent updateAgent = new UpdateAgent(SettingActivity.this, updateModel, true, false, 888, false, true);
                                updateAgent.check();

                            } else if (code == 2) {
                                Toast.makeText(SettingActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show();


                            }

                            // The dialog closes after any parsed reply, whatever the code; the
                            // catch below also closes it when parsing fails.
                            setCloseProgress();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            setCloseProgress();
                        }

                    }
                });

    }


    Runnable taskUpdate = new Runnable() {
        @Override
        public void run() {
            // Wrapped in a Runnable so the click can start it on a new Thread.
            getDnsUpdate();
        }
    };

    private void getDnsUpdate() {
        String curDomain = MainActivity.DOMAIN;

        // The URL is HOST_HTTP, MainActivity.DOMAIN read at call time, HOST_PORT and the version
        // path, joined with no separator added here.
        checkUpdate(Constant.HOST_HTTP + curDomain + Constant.HOST_PORT + "/api/version/getVersion");
    }
}
