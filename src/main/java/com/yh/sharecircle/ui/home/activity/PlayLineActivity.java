/*
 * Two radio buttons show the stored play line and write the Hawk key "line" when tapped. After any
 * tap except cancel, showLine re-reads UserUtils.getVipType and sets both buttons from it, so the
 * checked state always follows what was actually stored.
 */
package com.yh.sharecircle.ui.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;
import com.yh.sharecircle.R;
import com.yh.sharecircle.activity.BaseActivity;
import com.yh.sharecircle.utils.UserUtils;

/**
 * Chooses the play line that UserUtils.getVipType reads (Hawk "line"): "1" the normal line, "2"
 * the VIP line, which only a logged-in VIP may take.
 */
public class PlayLineActivity extends BaseActivity implements View.OnClickListener {
    private RadioButton line_normal_rb, line_vip_rb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_line);
        findViewById(R.id.cancel_tv).setOnClickListener(this);
        line_normal_rb = findViewById(R.id.line_normal_rb);
        line_vip_rb = findViewById(R.id.line_vip_rb);
        line_normal_rb.setOnClickListener(this);
        line_vip_rb.setOnClickListener(this);
        showLine();
    }

    private void showLine() {
        // Only the value "2" checks the VIP button; any other value, including null, shows the
        // normal line.
        boolean vipLine = "2".equals(UserUtils.getVipType());
        line_vip_rb.setChecked(vipLine);
        line_normal_rb.setChecked(!vipLine);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.line_normal_rb:
                Hawk.put("line", "1");
                break;
            case R.id.line_vip_rb:
                // VIP needs a login and is_vip equal to "1"; the login test comes first, so
                // getUserInfo is not reached for a logged-out user.
                if (UserUtils.isUserLogin() && "1".equals(UserUtils.getUserInfo().getIs_vip())) {
                    Hawk.put("line", "2");
                } else {
                    Toast.makeText(this, "VIP线路仅限会员使用", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.cancel_tv:
                closeActivity();
                // return instead of break skips showLine, since the screen is closing.
                return;
        }
        // Re-syncing matters for a refused VIP tap: the click has already checked the VIP button,
        // but the stored line is unchanged, so showLine puts the check back on the normal line.
        showLine();
    }
}
