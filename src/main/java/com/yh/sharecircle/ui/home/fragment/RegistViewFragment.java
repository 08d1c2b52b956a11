/*
 * Registration screen: it collects an email, password, user name and sex, checks them, and posts
 * them to the server. initView binds the views and sets up the sex tab, and initData then disables
 * the register button and keeps it in step with the three text fields. A register click validates
 * the input and starts a thread that builds the URL and calls doRegist. doRegist sends the JSON
 * encrypted and decrypts the reply; on code 0 it stores the user in Hawk, posts a LoginEvent and
 * closes the host LoginActivity. The shared Hawk flag "pwsw_img" decides whether the password
 * shows as plain text, here and in any screen that reads the same key.
 */
package com.yh.sharecircle.ui.home.fragment;

import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mylibrary.Constant;
import com.mylibrary.okhttputils.OkHttpUtils;
import com.mylibrary.okhttputils.callback.StringCallback;
import com.mylibrary.utils.AesEncryptionUtil;
import com.orhanobut.hawk.Hawk;
import com.yh.sharecircle.R;
import com.yh.sharecircle.activity.BaseFragment;
import com.yh.sharecircle.event.LoginEvent;
import com.yh.sharecircle.model.UserModel;
import com.yh.sharecircle.ui.home.activity.LoginActivity;
import com.yh.sharecircle.ui.home.activity.MainActivity;
import com.yh.sharecircle.utils.CommonUtils;

import java.lang.reflect.Type;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegistViewFragment extends BaseFragment {
    /**
     * The ButterKnife fields below are filled when initView binds the view and set to null again
     * in onDestroyView.
     */
    @BindView(R.id.regist_email_tv)
    EditText registEmailTv;//邮箱号
    @BindView(R.id.regist_psw_et)
    EditText registPswEt;//密码框
    @BindView(R.id.regist_psw_img)
    ImageView registPswImg;//设置密码显示图标
    @BindView(R.id.regist_bt)
    Button registBt;//注册按钮
    @BindView(R.id.regist_name_tv)
    EditText registNameTv;//用户名
    @BindView(R.id.protocol_tv)
    TextView protocolTv;
    @BindView(R.id.rll)
    LinearLayout rll;
    @BindView(R.id.et_clean)
    ImageView etClean;
    /**
     * Looked up by hand with findViewById, so ButterKnife does not bind or clear it.
     */
    private SegmentTabLayout sex_tab;
    private String[] mTitles = {"男", "女"};
    Unbinder unbinder;
    /**
     * Sent as the "sex" value. It stays "0" unless tab 1 is chosen, and tab 0 sets it back to "0".
     */
    private String sex = "0";
    /**
     * Used in onBefore to post the progress call to this handler's looper, which is the thread
     * that created the fragment.
     */
    private Handler handler = new Handler();
    private Gson gson = new GsonBuilder().create();
    /**
     * Gson needs a runtime Type to turn the reply's "data" object into a UserModel.
     */
    private Type userType = new TypeToken<UserModel>() {
    }.getType();


    @Override
    protected int getLayoutId() {
        return R.layout.view_regist;
    }

    @Override
    public void initView(LayoutInflater inflater, View view) {
        // Must run before initData, which uses the bound views, and the Unbinder is kept so
        // onDestroyView can release them.
        unbinder = ButterKnife.bind(this, view);
        sex_tab = view.findViewById(R.id.sex_tab);
        sex_tab.setTabData(mTitles);
        sex_tab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Any other position leaves sex unchanged.
                switch (position) {
                    case 0:
                        sex = "0";
                        break;
                    case 1:
                        sex = "1";
                        break;
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

    }

    @Override
    protected void initData() {
        // The button starts disabled, and only the text watcher below turns it on once all three
        // fields have text.
        registBt.setEnabled(false);
        SpannableString spanableInfo = new SpannableString(
                protocolTv.getText().toString());
        // Colours characters 8 to 15 of the protocol text without an underline. The text must be
        // at least 16 characters long, or setSpan throws IndexOutOfBoundsException.
        spanableInfo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {// 重写父类方法
                ds.setUnderlineText(false); // 设置无下划线
                ds.setColor(getResources().getColor(
                        R.color.colorAccent));
            }
        }, 8, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolTv.setText(spanableInfo);
        // Without LinkMovementMethod, a ClickableSpan in a TextView gets no touch events.
        protocolTv.setMovementMethod(LinkMovementMethod
                .getInstance());
        // The default true means a first-time user sees the password as plain text.
        // HideReturnsTransformationMethod shows the characters, and PasswordTransformationMethod
        // masks them.
        if (Hawk.get("pwsw_img", true)) {
            registPswImg.setBackground(getResources().getDrawable(R.drawable.login_ico_input_open));
            registPswEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            registPswImg.setBackground(getResources().getDrawable(R.drawable.login_ico_input_cancel));
            registPswEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // One watcher is shared by all three fields, so an edit to any of them rechecks all of
        // them.
        TextWatcher textWatcher = new TextWatcher() {
            private CharSequence temp;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon follows only the email field, and it hides when that field is
                // empty.
                if (registEmailTv.getText().toString().equals("")) {
                    etClean.setVisibility(View.GONE);
                } else {
                    etClean.setVisibility(View.VISIBLE);
                }
                System.out.println("registNameTv:" + registNameTv.getText().toString());
                // This checks only that the fields are not empty. Format and length checks wait
                // until the click.
                if (!registEmailTv.getText().toString().equals("") &&
                        !registPswEt.getText().toString().equals("") &&
                        !registNameTv.getText().toString().equals("")) {
                    registBt.setEnabled(true);
                    registBt.setBackground(getResources().getDrawable(R.drawable.bg_common_org));
                } else {
                    registBt.setEnabled(false);
                    registBt.setBackground(getResources().getDrawable(R.drawable.bg_common_gray));
                }
            }
        };
        registEmailTv.addTextChangedListener(textWatcher);
        registPswEt.addTextChangedListener(textWatcher);
        registNameTv.addTextChangedListener(textWatcher);
    }

    /**
     * 验证中文字符和字母
     */
    public boolean isName(String name) {
        // Allows only ASCII letters and CJK characters in the range U+4E00 to U+9FA5, 4 to 18 of
        // them. For example, "abc" fails because it is too short, and "ab12" fails because of the
        // digits.
        String regex = "^[a-zA-Z\\u4E00-\\u9FA5]{4,18}+$";
        Pattern pattern = Pattern.compile(regex);
        Matcher match = pattern.matcher(name);
        return match.matches();
    }

    /**
     * 验证邮箱格式
     */
    public boolean isEmail(String email) {
        String str = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$"; // 验证邮箱的正则表达式
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound view fields are null, so no callback may touch them once the view
        // is gone.
        unbinder.unbind();
    }

    @OnClick({R.id.regist_psw_img, R.id.regist_bt, R.id.et_clean})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.regist_psw_img:
                // Turns the shared Hawk flag over and applies the opposite icon and
                // transformation, so the next initData restores the choice.
                if (Hawk.get("pwsw_img", true)) {
                    Hawk.put("pwsw_img", false);
                    registPswImg.setBackground(getResources().getDrawable(R.drawable.login_ico_input_cancel));
                    registPswEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    Hawk.put("pwsw_img", true);
                    registPswImg.setBackground(getResources().getDrawable(R.drawable.login_ico_input_open));
                    registPswEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
            case R.id.regist_bt:
                // The checks run in order and stop at the first failure: empty fields, then the
                // trimmed email, then the trimmed password length. The value 1 passed to Toast is
                // LENGTH_LONG.
                if (registEmailTv.getText().toString().equals("") || registPswEt.getText().toString().equals("") || registNameTv.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "信息不能为空!", 1).show();
                } else if (!isEmail(registEmailTv.getText().toString().trim())) {
                    Toast.makeText(getActivity(), "邮箱格式不正确", Toast.LENGTH_SHORT).show();
                } else if (registPswEt.getText().toString().trim().length() < 6 || registPswEt.getText().toString().trim().length() > 16) {
                    Toast.makeText(getActivity(), "密码长度不能小于6位数或大于16位数", Toast.LENGTH_SHORT).show();
                } else {
                    //隐藏软键盘
                    CommonUtils.hideSoftInput(getContext(), registPswEt);
                    // The request starts from a new thread instead of the click handler. A second
                    // click while a request is running starts another thread, because the button
                    // stays enabled.
                    new Thread(taskRegist).start();
                }
                break;
            case R.id.et_clean:
                registEmailTv.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * 注册接口调用
     */
    public void doRegist(String path) {
        // Trimmed values are sent, the same ones the length and format checks looked at.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", registEmailTv.getText().toString().trim());
            jsonObject.put("password", registPswEt.getText().toString().trim());
            jsonObject.put("name", registNameTv.getText().toString().trim());
            jsonObject.put("sex", sex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole JSON string is encrypted with AesEncryptionUtil using fixed key and IV
        // strings, and the same strings decrypt the reply below.
        String data = AesEncryptionUtil.encrypt(jsonObject.toString(), "AES_KEY_16_BYTES", "AES_IV_16_BYTES_");
        // The ciphertext goes as a single form parameter named "data".
        OkHttpUtils
                .post()
                .addParams("data", data)
                .getParams()
                .url(path)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // setProgress is handed to the handler's thread and not called inline.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((LoginActivity) getActivity()).setProgress();
                            }
                        });
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }

                    // Any fragment that calls this must be hosted by LoginActivity, since each
                    // callback casts getActivity() to it.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ((LoginActivity) getActivity()).setCloseProgress();
                        Toast.makeText(getActivity(), "注册失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        ((LoginActivity) getActivity()).setCloseProgress();
                        try {
                            // The reply body is itself encrypted, so it is decrypted before JSON
                            // parsing. A body that is not valid JSON lands in the JSONException
                            // branch.
                            JSONObject jsonObject = new JSONObject(AesEncryptionUtil.decrypt(response, "AES_KEY_16_BYTES", "AES_IV_16_BYTES_"));
                            UserModel user = new UserModel();
                            int code = jsonObject.getInt("code");
                            System.out.println("code:" + code);
                            // Code 0 means success, and any other code shows the server's
                            // "message" text.
                            if (code == 0) {
                                JSONObject json_data = jsonObject.getJSONObject("data");
                                // The stored UserModel is built from "data" by Gson, and the empty
                                // UserModel made above plays no part in it.
                                UserModel  temp = gson.fromJson(json_data.toString(), userType);
                                Hawk.put("user", temp);
                                // Posted before the activity closes, so EventBus subscribers learn
                                // of the login while this screen is still up.
                                EventBus.getDefault().post(new LoginEvent(LoginEvent.LOGIN_IN));
                                Toast.makeText(getActivity(), "注册成功!", Toast.LENGTH_SHORT).show();
                                ((LoginActivity) getActivity()).closeActivity();
                            } else {
                                Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                            // Runs after both success and a server error, putting the button back
                            // to its enabled, orange state.
                            registBt.setEnabled(true);
                            registBt.setBackground(getResources().getDrawable(R.drawable.bg_common_org));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "注册失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 注册接口调用
     */
    Runnable taskRegist = new Runnable() {
        // Runs on the thread started in onViewClicked, so the network call is made away from the
        // click handler.
        @Override
        public void run() {
            getDnsRegist();
        }

    };
    private void getDnsRegist() {
        // MainActivity.DOMAIN is read at each attempt, so a domain changed at runtime is used on
        // the next click.
        String curDomain = MainActivity.DOMAIN;
        doRegist(Constant.HOST_HTTP + curDomain + Constant.HOST_PORT + "/api/users/register");
    }
}
