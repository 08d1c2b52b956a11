/*
 * Lets the signed-in user change the password. Three fields (old, new, confirm) control the submit
 * button, which is enabled only when all three are non-empty. On submit, the new and confirm
 * values must match and the new one must be 6 to 16 characters long. A background thread then
 * builds the editPsd URL and posts all three values with the user id, AES-encrypted in one form
 * field. A success reply carries the updated user, which is cached in Hawk under "user" before the
 * screen closes; otherwise a server message or failure toast is shown.
 */
package com.yh.sharecircle.ui.home.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.mylibrary.utils.AesEncryptionUtil;
import com.orhanobut.hawk.Hawk;
import com.yh.sharecircle.R;
import com.yh.sharecircle.activity.BaseActivity;
import com.yh.sharecircle.model.UserModel;
import com.yh.sharecircle.utils.UserUtils;

import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePswActivity extends BaseActivity {

    /**
     * ButterKnife.bind fills these fields through the generated binding class, so they are null
     * until onCreate binds them.
     */
    @BindView(R.id.btn_pre)
    TextView btnPre;
    @BindView(R.id.head_title)
    TextView headTitle;
    @BindView(R.id.password_old_et)
    EditText passwordOldEt;
    @BindView(R.id.password_new_et)
    EditText passwordNewEt;
    @BindView(R.id.password_confirm_et)
    EditText passwordConfirmEt;
    @BindView(R.id.update_psw_bt)
    Button updatePswBt;

    private Gson gson = new GsonBuilder().create();
    private Type userType = new TypeToken<UserModel>() {
    }.getType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_psw);
        // Must run after setContentView, because the binding looks the views up in the window's
        // decor view.
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        headTitle.setText("修改密码");
        // The button starts disabled and gray. The watcher below keeps its state in step with the
        // three fields.
        updatePswBt.setEnabled(false);
        updatePswBt.setBackground(getResources().getDrawable(R.drawable.bg_common_gray));
        TextWatcher textWatcher = new TextWatcher() {
            private CharSequence temp;//监听前的文本
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit of any field and re-reads all three. Whitespace counts as
                // content, so a field holding one space still enables the button.
                if (passwordOldEt.getText().toString().equals("") || passwordNewEt.getText().toString().equals("")
                        || passwordConfirmEt.getText().toString().equals("") ) {

                    updatePswBt.setEnabled(false);
                    updatePswBt.setBackground(getResources().getDrawable(R.drawable.bg_common_gray));

                } else {
                    updatePswBt.setEnabled(true);
                    updatePswBt.setBackground(getResources().getDrawable(R.drawable.bg_common_org));
                }
            }
        };
        // One watcher is shared by all three fields, since its check reads every field each time.
        passwordOldEt.addTextChangedListener(textWatcher);
        passwordNewEt.addTextChangedListener(textWatcher);
        passwordConfirmEt.addTextChangedListener(textWatcher);
    }

    @OnClick({R.id.btn_pre, R.id.update_psw_bt})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_pre:
                closeActivity();
                break;
            case R.id.update_psw_bt:
                // Checks run in order, match first and then length. Each failure shows a toast and
                // breaks out without sending.
                if (!passwordNewEt.getText().toString().equals(passwordConfirmEt.getText().toString())) {
                    Toast.makeText(this, "新密码2次输入不一样！", Toast.LENGTH_SHORT).show();
                    break;
                }

                // Counts the characters of the new password: 5 or 17 characters are rejected, and
                // 6 through 16 pass.
                if (passwordNewEt.getText().toString().length() < 6 || passwordNewEt.getText().toString().length() > 16) {
                    Toast.makeText(this, "密码长度不能小于6位数或大于16位数", Toast.LENGTH_SHORT).show();
                    break;
                }

                //修改密码
                new Thread(taskUpdatePsw).start();
                break;
        }
    }

    /**
     * 修改密码
     *
     * @param path
     */
    public void doUpdatePsw(String path) {
        // The field values are read when the worker thread reaches this call, not at click time.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uId", UserUtils.getUserId());
            jsonObject.put("password", passwordOldEt.getText().toString());
            jsonObject.put("nPassword", passwordNewEt.getText().toString());
            jsonObject.put("rePassword", passwordConfirmEt.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The user id and all three password fields travel inside the single encrypted "data"
        // parameter.
        String data = AesEncryptionUtil.encrypt(jsonObject.toString(),"REPLACE_AES_KEY_","REPLACE_AES_IV__");
        OkHttpUtils.post()
                .addParams("data", data)
                .getParams()
                .url(path)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // setProgress is posted to handler instead of being called here, so it
                        // runs on the main thread's looper.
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
                        // Closes the progress view and shows a generic failure toast directly,
                        // without posting to handler.
                        setCloseProgress();
                        Toast.makeText(UpdatePswActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(final String response, int id) {
                        setCloseProgress();
                        try {
                            // The whole reply is decrypted before parsing. If the result is not
                            // valid JSON, or "code" or "data" is missing, the catch shows the
                            // failure toast.
                            JSONObject jsonObject = new JSONObject(AesEncryptionUtil.decrypt(response,"REPLACE_AES_KEY_","REPLACE_AES_IV__"));
                            System.out.println("jsonObject:" + jsonObject);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                JSONObject json_data = jsonObject.getJSONObject("data");
                                UserModel user = gson.fromJson(json_data.toString(), userType);
                                // The returned user replaces the cached "user" entry, so later
                                // reads through Hawk see the updated record.
                                Hawk.put("user", user);
                                Toast.makeText(UpdatePswActivity.this, "修改成功!",
                                        Toast.LENGTH_SHORT).show();
                                closeActivity();

                            } else {
                                Toast.makeText(UpdatePswActivity.this, jsonObject.getString("message"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(UpdatePswActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }


    /**
     * Created during construction, so it is bound to the main thread's looper.
     */
    private Handler handler = new Handler();

    Runnable taskUpdatePsw = new Runnable() {
        public void run() {
            getDnsUpdatePsw();
        }
    };

    private void getDnsUpdatePsw() {
        String curDomain = MainActivity.DOMAIN;
        // The URL is scheme constant, then the current MainActivity.DOMAIN, then the port
        // constant, then the editPsd path.
        String updateUrl = Constant.HOST_HTTP + curDomain + Constant.HOST_PORT + "/api/users/editPsd";
        doUpdatePsw(updateUrl);
    }
}
