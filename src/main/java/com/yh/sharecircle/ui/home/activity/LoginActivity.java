/*
 * Collects an e-mail and password and, on the login button, starts a background thread that builds
 * a JSON body, encrypts it with AesEncryptionUtil and posts it as the single form parameter "data"
 * to the login endpoint. The reply is decrypted and parsed. Code 0 saves the returned user,
 * announces the login on EventBus and closes the screen; any other code shows the server's
 * "message". A progress indicator is posted before the request and closed on both error and
 * response.
 */
package com.yh.sharecircle.ui.home.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mylibrary.Constant;
import com.mylibrary.okhttputils.OkHttpUtils;
import com.mylibrary.okhttputils.callback.StringCallback;
import com.mylibrary.utils.AesEncryptionUtil;
import com.orhanobut.hawk.Hawk;
import com.yh.sharecircle.R;
import com.yh.sharecircle.activity.BaseActivity;
import com.yh.sharecircle.event.LoginEvent;
import com.yh.sharecircle.model.UserModel;
import com.yh.sharecircle.ui.home.fragment.RegistViewFragment;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Logs in with e-mail and password, keeping the user as registering does; "注册" shows the
 * register form (RegistViewFragment) in its place.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText login_email_et, login_psw_et;
    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the activity
     * (the main thread), and the progress display posted through it runs there.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        login_email_et = findViewById(R.id.login_email_et);
        login_psw_et = findViewById(R.id.login_psw_et);
        findViewById(R.id.login_bt).setOnClickListener(this);
        findViewById(R.id.go_regist_tv).setOnClickListener(this);
        findViewById(R.id.cancel_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_bt:
                // Both fields are trimmed before the check, so input of only spaces counts as
                // empty and no request is sent; doLogin sends the same trimmed values.
                if (TextUtils.isEmpty(login_email_et.getText().toString().trim()) || TextUtils.isEmpty(login_psw_et.getText().toString().trim())) {
                    Toast.makeText(this, "请输入邮箱和密码", Toast.LENGTH_SHORT).show();
                } else {
                    // Each tap with both fields filled starts its own thread and its own request.
                    new Thread(taskLogin).start();
                }
                break;
            case R.id.go_regist_tv:
                // The login form is hidden rather than the activity replaced, so the register
                // fragment appears inside this same screen in regist_container.
                findViewById(R.id.login_form_ll).setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction().replace(R.id.regist_container, new RegistViewFragment()).commit();
                break;
            case R.id.cancel_tv:
                closeActivity();
                break;
        }
    }

    Runnable taskLogin = new Runnable() {
        @Override
        public void run() {
            // The URL is plain concatenation of HOST_HTTP, DOMAIN, HOST_PORT and the path with no
            // separators added, so those values must already carry any "://" or ":".
            doLogin(Constant.HOST_HTTP + MainActivity.DOMAIN + Constant.HOST_PORT + "/api/users/login");
        }
    };

    private void doLogin(String path) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", login_email_et.getText().toString().trim());
            jsonObject.put("password", login_psw_et.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole JSON text is encrypted with the same key and IV strings that onResponse uses
        // to decrypt, so both directions must match the server.
        String data = AesEncryptionUtil.encrypt(jsonObject.toString(), "AES_KEY_16_BYTES", "AES_IV_16_BYTES_");
        // E-mail and password travel only inside the ciphertext, never as separate form fields.
        OkHttpUtils.post().addParams("data", data).getParams().url(path).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // setProgress is posted through the handler, so it runs on the handler's thread
                // and not on whichever thread calls onBefore.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setProgress();
                    }
                });
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                setCloseProgress();
                Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                setCloseProgress();
                try {
                    // The response body is ciphertext too and is decrypted before parsing; if the
                    // result is not JSON, the exception is printed and, as the progress was
                    // already closed above, nothing else changes.
                    JSONObject json = new JSONObject(AesEncryptionUtil.decrypt(response, "AES_KEY_16_BYTES", "AES_IV_16_BYTES_"));
                    if (json.getInt("code") == 0) {
                        // Gson maps the "data" object to UserModel, and it is stored under "user"
                        // before the event is posted, so listeners that react to LOGIN_IN can
                        // already read the user.
                        Hawk.put("user", new Gson().fromJson(json.getJSONObject("data").toString(), UserModel.class));
                        EventBus.getDefault().post(new LoginEvent(LoginEvent.LOGIN_IN));
                        Toast.makeText(LoginActivity.this, "登录成功!", Toast.LENGTH_SHORT).show();
                        // The screen closes only on success; a refused login leaves the form
                        // filled for another try.
                        closeActivity();
                    } else {
                        Toast.makeText(LoginActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
