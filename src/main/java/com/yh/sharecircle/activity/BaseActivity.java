package com.yh.sharecircle.activity;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mylibrary.widget.loadingview.LVCircular;
import com.yh.sharecircle.R;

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

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setStatusBar();
    }

    protected void setStatusBar() {
    }

    public void intentTo(Intent intent) {
        startActivity(intent);
    }

    public void closeActivity() {
        finish();
    }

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
            if (!TextUtils.isEmpty(msg)) content_tip.setText(msg);
            if (!dialog.isShowing()) {
                lVCircularCD.startAnim(300);
                dialog.show();
            }
        }
    }

    public void setCloseProgress() {
        if (!isFinishing() && dialog != null && dialog.isShowing()) {
            lVCircularCD.stopAnim();
            dialog.dismiss();
        }
    }
}
