package com.yh.sharecircle.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mylibrary.utils.SharedPreferencesUtil;
import com.orhanobut.hawk.Hawk;
import com.yh.sharecircle.R;

/**
 * The app lock. Opened with "isChangeKey" it sets the key (Hawk "secret_key"), typed twice.
 * Otherwise it asks for that key before the main screen may be used: the right key unlocks the
 * app until its process ends; back leaves the app.
 */
public class LockSetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so it lasts only as long as the process; the lock comes back after a restart.
     */
    private static boolean unlocked;
    private boolean changeKey;
    private EditText lock_key_et, lock_key_again_et;

    /** The lock is on ("usePassWdLogin" with a key) and the key was not given yet. */
    public static boolean isLocked() {
        // The lock needs both the flag and a stored key. With the flag on but no key, nothing is
        // locked.
        return !unlocked && SharedPreferencesUtil.getInstance().getBoolean("usePassWdLogin", false)
                && !TextUtils.isEmpty(Hawk.get("secret_key", ""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_set);
        changeKey = getIntent().getBooleanExtra("isChangeKey", false);
        lock_key_et = findViewById(R.id.lock_key_et);
        lock_key_again_et = findViewById(R.id.lock_key_again_et);
        lock_key_again_et.setVisibility(changeKey ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.lock_title_tv)).setText(changeKey ? "设置解锁密码" : "请输入解锁密码");
        findViewById(R.id.lock_bt).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The key is trimmed both when set and when checked, so spaces around it never count.
        String key = lock_key_et.getText().toString().trim();
        // The length rule comes first and applies to setting and unlocking alike.
        if (key.length() < 4) {
            Toast.makeText(this, "密码至少4位", Toast.LENGTH_SHORT).show();
        } else if (changeKey) {
            if (!key.equals(lock_key_again_et.getText().toString().trim())) {
                Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
            } else {
                Hawk.put("secret_key", key);
                // Setting a key also unlocks, so the new key is not asked for again in this
                // process.
                unlocked = true;
                Toast.makeText(this, "密码设置成功", Toast.LENGTH_SHORT).show();
                closeActivity();
            }
        } else if (key.equals(Hawk.get("secret_key", ""))) {
            unlocked = true;
            closeActivity();
        } else {
            Toast.makeText(this, "密码错误", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        if (changeKey) {
            super.onBackPressed();
        } else {
            // This finishes the lock and every screen below it in the task, the main screen
            // included.
            finishAffinity();
        }
    }
}
