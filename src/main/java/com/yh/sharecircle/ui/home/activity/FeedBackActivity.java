/*
 * Posts the user's trimmed feedback and user id as AES-encrypted JSON in a single data parameter.
 * The host comes from Constant and MainActivity.DOMAIN. The cancel button closes the screen. The
 * send button refuses empty text and otherwise starts the post on a new thread. The reply is
 * decrypted the same way: a code of 0 thanks the user and closes the screen, and any other code
 * shows the server's message.
 */
package com.yh.sharecircle.ui.home.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mylibrary.Constant;
import com.mylibrary.okhttputils.OkHttpUtils;
import com.mylibrary.okhttputils.callback.StringCallback;
import com.mylibrary.utils.AesEncryptionUtil;
import com.yh.sharecircle.R;
import com.yh.sharecircle.activity.BaseActivity;
import com.yh.sharecircle.utils.UserUtils;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Request;

/** Sends the user's feedback to the server; an empty text is refused before sending. */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    private EditText feedback_et;
    /**
     * Created while the activity is constructed on the main thread, so what it posts runs there.
     * onBefore uses it to show progress from the worker thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        feedback_et = findViewById(R.id.feedback_et);
        findViewById(R.id.feedback_bt).setOnClickListener(this);
        findViewById(R.id.cancel_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_tv) {
            closeActivity();
        } else if (TextUtils.isEmpty(feedback_et.getText().toString().trim())) {
            Toast.makeText(this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // Starts a new thread on every tap, so repeated taps each start their own post.
            new Thread(taskFeedBack).start();
        }
    }

    Runnable taskFeedBack = new Runnable() {
        @Override
        public void run() {
            // The URL is assembled as scheme, domain, port and then path.
            doFeedBack(Constant.HOST_HTTP + MainActivity.DOMAIN + Constant.HOST_PORT + "/api/feedback/add");
        }
    };

    private void doFeedBack(String path) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uId", UserUtils.getUserId());
            jsonObject.put("content", feedback_et.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole JSON body travels as one encrypted string under the data key.
        String data = AesEncryptionUtil.encrypt(jsonObject.toString(), "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER");
        OkHttpUtils.post().addParams("data", data).getParams().url(path).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setProgress("提交中...");
                    }
                });
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                setCloseProgress();
                Toast.makeText(FeedBackActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                setCloseProgress();
                try {
                    JSONObject json = new JSONObject(AesEncryptionUtil.decrypt(response, "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER"));
                    // A code of 0 means the feedback was accepted; for any other code, the message
                    // field is shown.
                    if (json.getInt("code") == 0) {
                        Toast.makeText(FeedBackActivity.this, "感谢您的反馈!", Toast.LENGTH_SHORT).show();
                        closeActivity();
                    } else {
                        Toast.makeText(FeedBackActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply that does not parse as JSON with a code is only logged, and the
                    // screen stays open.
                    e.printStackTrace();
                }
            }
        });
    }
}
