/*
 * Builds an AlertDialog whose positive button opens this app's details screen in the system
 * settings. That screen is started for a result with DEFAULT_SETTINGS_REQ_CODE, so the result
 * reaches the activity's onActivityResult with that code. The negative button only closes the
 * dialog, and the Builder only carries the activity to the private constructor.
 */
package com.yh.sharecircle.widget.easypermissions;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

/** Asks the user to grant a denied permission in the app's system settings. */
public class AppSettingsDialog {
    public static final int DEFAULT_SETTINGS_REQ_CODE = 16061;
    private final Activity activity;

    private AppSettingsDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        // Each call builds and shows a new dialog.
        new AlertDialog.Builder(activity)
                .setTitle("需要权限")
                .setMessage("没有此权限应用无法正常工作，请在设置中打开")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, DEFAULT_SETTINGS_REQ_CODE);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public static class Builder {
        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(activity);
        }
    }
}
