/*
 * Base for the app's screens: it hooks status-bar setup into setContentView and wires the common
 * head. It builds the loading dialog lazily, the first time setProgress needs it, and closes it in
 * setCloseProgress. It also sends encrypted POST requests whose decrypted JSON replies either go
 * to an OnData callback or have their message shown as a toast.
 */
package com.yh.sharecircle.activity;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mylibrary.Constant;
import com.mylibrary.okhttputils.OkHttpUtils;
import com.mylibrary.okhttputils.callback.StringCallback;
import com.mylibrary.utils.AesEncryptionUtil;
import com.mylibrary.widget.loadingview.LVCircular;
import com.yh.sharecircle.R;
import com.yh.sharecircle.ui.home.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * The activities' base: starting and closing screens, and a modal loading dialog
 * (progressbar_pop_layout) shown by setProgress and closed by setCloseProgress.
 */
public class BaseActivity extends AppCompatActivity {
    public View btn_pre;
    public TextView title;
    private AlertDialog dialog;
    private TextView content_tip;
    private LVCircular lVCircularCD;

    /**
     * setStatusBar runs after every layout set here, so subclasses can style the bar over their
     * own views.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setStatusBar();
    }

    /**
     * Does nothing by default; a subclass overrides it.
     */
    protected void setStatusBar() {
    }

    public void intentTo(Intent intent) {
        startActivity(intent);
    }

    public void closeActivity() {
        finish();
    }

    /**
     * Zero dim and a transparent window background leave only the inflated layout visible over the
     * screen.
     */
    private void initProgress() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.progressbar_pop_layout, null);
        content_tip = inflate.findViewById(R.id.content_tip);
        lVCircularCD = inflate.findViewById(R.id.lVCircularCD);
        lVCircularCD.setRoundColor(getResources().getColor(R.color.loading_view));
        lVCircularCD.setViewColor(getResources().getColor(R.color.loading_view));
        dialog = new AlertDialog.Builder(this).setView(inflate).create();
        dialog.getWindow().setDimAmount(0.0f);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public void setProgress() {
        setProgress(null);
    }

    public void setProgress(String msg) {
        if (!isFinishing()) {
            if (dialog == null) initProgress();
            // A null or empty msg keeps whatever tip text the dialog already shows, from an
            // earlier call or the layout.
            if (!TextUtils.isEmpty(msg)) content_tip.setText(msg);
            // Calling again while shown changes only the text. The spinner is not restarted; it
            // turns once every 300 ms.
            if (!dialog.isShowing()) {
                lVCircularCD.startAnim(300);
                dialog.show();
            }
        }
    }

    public void setCloseProgress() {
        // Does nothing if the dialog was never built or is hidden. The spinner is stopped before
        // dismissal.
        if (!isFinishing() && dialog != null && dialog.isShowing()) {
            lVCircularCD.stopAnim();
            dialog.dismiss();
        }
    }

    /** The head of a screen: btn_pre closes it, head_title shows the text. */
    public void initHead(String text) {
        // Only works on a layout that contains btn_pre and head_title; otherwise findViewById
        // yields null.
        btn_pre = findViewById(R.id.btn_pre);
        btn_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
        title = findViewById(R.id.head_title);
        title.setText(text);
    }

    /** What a screen does with the data of a good reply. */
    public interface OnData {
        /**
         * May throw JSONException; request catches it and only prints it.
         */
        void onData(JSONObject data) throws JSONException;
    }

    /**
     * Sends a request to the server's path as the app's requests go, and hands on the data of a
     * reply whose code is 0; any other reply's message is shown.
     */
    public void request(String path, JSONObject json, final OnData onData) {
        // The JSON body is encrypted and sent as form field "data" to HOST_HTTP, then
        // MainActivity.DOMAIN, then HOST_PORT, then path.
        String data = AesEncryptionUtil.encrypt(json.toString(), "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER");
        OkHttpUtils.post().addParams("data", data).getParams().url(Constant.HOST_HTTP + MainActivity.DOMAIN + Constant.HOST_PORT + path)
                .build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Any transport failure shows the same short toast, and onData is not
                        // called.
                        Toast.makeText(BaseActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // A reply that fails to parse, lacks "code", or has a code-0 reply
                            // without a "data" object ends in the catch below with no toast. So
                            // does a JSONException thrown from onData.
                            JSONObject reply = new JSONObject(AesEncryptionUtil.decrypt(response, "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER"));
                            if (reply.getInt("code") == 0) {
                                onData.onData(reply.getJSONObject("data"));
                            } else {
                                Toast.makeText(BaseActivity.this, reply.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
