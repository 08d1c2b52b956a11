/*
 * Shows a dialog for one UpdateInfo. If the user taps update, download() fetches the file at its
 * URL into the cache folder through FileCallBack. While it downloads, the percentage is reported
 * in a progress notification when showNotification is set. When the file is done, an install
 * intent is started, and the same notification id is reused to show a tap-to-install notice.
 */
package com.mylibrary.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.mylibrary.okhttputils.OkHttpUtils;
import com.mylibrary.okhttputils.callback.FileCallBack;
import com.mylibrary.utils.NotificationUtils;

import java.io.File;

import okhttp3.Call;

/**
 * Offers an update in a dialog and, when taken, downloads it with a progress notification, then
 * hands the file to the system's installer.
 */
public class UpdateAgent {
    private final Context context;
    private final UpdateInfo info;
    private final boolean showNotification;
    /**
     * When true the dialog cannot be cancelled and has no negative button, so the only button left
     * starts the download.
     */
    private final boolean forced;
    /**
     * The progress and finished notifications share this id, so the second replaces the first.
     */
    private final int notifyId;
    private final boolean auto;
    private final boolean manual;

    public UpdateAgent(Context context, UpdateInfo info, boolean showNotification, boolean forced, int notifyId, boolean auto, boolean manual) {
        this.context = context;
        this.info = info;
        this.showNotification = showNotification;
        this.forced = forced;
        this.notifyId = notifyId;
        this.auto = auto;
        this.manual = manual;
    }

    public void check() {
        // Nothing is shown when there is no update or when the host activity is already finishing.
        if (info == null || (context instanceof Activity && ((Activity) context).isFinishing())) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + info.getMv_version())
                .setMessage(info.getMv_content())
                .setCancelable(!forced)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download();
                    }
                });
        // manual only picks the label of the dismiss button.
        if (!forced) builder.setNegativeButton(manual ? "取消" : "以后再说", null);
        builder.show();
    }

    private void download() {
        // External cache is preferred; the internal cache is used when external storage is
        // unavailable.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        // Example: version code 12 gives update-12.apk; a second download of the same version
        // overwrites it.
        final String name = "update-" + info.getMv_code_num() + ".apk";
        Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT).show();
        // All callbacks below run on the main thread, so toasts and notifications are posted
        // directly.
        OkHttpUtils.get().url(info.getMv_url()).build().execute(new FileCallBack(dir.getAbsolutePath(), name) {
            @Override
            public void inProgress(float progress, long total, int id) {
                if (showNotification) {
                    // Progress 0.4096 becomes 40, shown as "40%" and set on a 0–100 bar.
                    NotificationUtils.showProgressNotification(context, "正在下载 " + info.getMv_version(), (int) (progress * 100) + "%",
                            new Intent(), false, (int) (progress * 100), context.getApplicationInfo().icon, notifyId, 0);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(File file, int id) {
                Intent install = new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (showNotification) {
                    NotificationUtils.showIntentNotification(context, "下载完成", "点击安装 " + info.getMv_version(), install,
                            context.getApplicationInfo().icon, notifyId, 0, 0);
                }
                // The installer is started whether or not the notification is shown.
                context.startActivity(install);
            }
        });
    }
}
