/*
 * Lists the apps saved in Hawk under DOWNLOADS. On a row tap, it opens the matching package file
 * with an ACTION_VIEW intent of the package-archive type. The static file method is the shared
 * naming rule: AppDetailsActivity downloads to the same path, so both sides agree on where a
 * package lives.
 */
package com.yh.sharecircle.ui.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.orhanobut.hawk.Hawk;
import com.yh.sharecircle.R;
import com.yh.sharecircle.activity.BaseActivity;
import com.yh.sharecircle.model.AppModel;
import com.yh.sharecircle.ui.home.adapter.AppIconAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The apps I downloaded from their details, kept under "downloads"; a tap hands the package to
 * the system's installer.
 */
public class DownloadListActivity extends BaseActivity {
    public static final String DOWNLOADS = "downloads";

    /** Where an app's package is kept once downloaded. */
    public static File file(Context context, String maId) {
        // Falls back to internal files when getExternalFilesDir returns null. For an id of 42, the
        // result is 42.apk inside the app's external Download directory.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return new File(dir != null ? dir : context.getFilesDir(), maId + ".apk");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initHead("我的下载");
        // Read once at creation, so downloads that finish while this screen is open appear only
        // after it is reopened.
        final List<AppModel> apps = Hawk.get(DOWNLOADS, new ArrayList<AppModel>());
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AppIconAdapter(apps));
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The file is derived from the id rather than stored, so the path is rebuilt on
                // every tap.
                File file = file(DownloadListActivity.this, apps.get(position).getMa_id());
                intentTo(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive"));
            }
        });
    }
}
