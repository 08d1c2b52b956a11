/*
 * Requests an app's details by the ma_id extra, then fills in the title, icon, description and a
 * horizontal strip of screenshots. The download button does nothing until that reply has set app.
 * A download writes the package to DownloadListActivity.file for the app's id. On success it
 * records the app in the Hawk downloads list, replacing any older entry with the same id.
 */
package com.yh.sharecircle.ui.home.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mylibrary.okhttputils.OkHttpUtils;
import com.mylibrary.okhttputils.callback.FileCallBack;
import com.mylibrary.utils.ImageLoadUtil;
import com.orhanobut.hawk.Hawk;
import com.yh.sharecircle.R;
import com.yh.sharecircle.activity.BaseActivity;
import com.yh.sharecircle.model.AppModel;
import com.yh.sharecircle.ui.download.DownloadListActivity;
import com.yh.sharecircle.ui.home.adapter.AppDetailsAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * The app whose "ma_id" the apps tab sends: its icon, description and screenshots through
 * AppDetailsAdapter. Its download goes to my downloads list.
 */
public class AppDetailsActivity extends BaseActivity {
    /**
     * Owned here and shared with the adapter, so adding to this list and notifying is what makes
     * screenshots appear.
     */
    private final List<String> images = new ArrayList<>();
    private AppModel app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_details);
        initHead("");
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        final AppDetailsAdapter adapter = new AppDetailsAdapter(images);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps that come before the detail reply has set app.
                if (app != null) download();
            }
        });
        try {
            // The JSONException catch covers only building this request body.
            request("/api/apps/detail", new JSONObject().put("maId", getIntent().getStringExtra("ma_id")), new OnData() {
                @Override
                public void onData(JSONObject data) {
                    app = new Gson().fromJson(data.toString(), AppModel.class);
                    title.setText(app.getMa_title());
                    ImageLoadUtil.loadImageView(app.getMa_icon(), (ImageView) findViewById(R.id.app_img), R.drawable.image_placeholder);
                    ((TextView) findViewById(R.id.app_content_tv)).setText(app.getMa_content());
                    // Screenshots are appended, not replaced, and a reply without images leaves
                    // the strip empty.
                    if (app.getImages() != null) images.addAll(app.getImages());
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void download() {
        // Captured in a final local so that the callback records the app that was downloaded, even
        // if app changes later.
        final AppModel downloading = app;
        File file = DownloadListActivity.file(this, downloading.getMa_id());
        Toast.makeText(this, "开始下载", Toast.LENGTH_SHORT).show();
        // FileCallBack takes the directory and the file name separately, so the shared path is
        // split back into its parent and its name.
        OkHttpUtils.get().url(downloading.getMa_url()).build().execute(new FileCallBack(file.getParent(), file.getName()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(AppDetailsActivity.this, "下载失败，请重新下载", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(File response, int id) {
                List<AppModel> downloads = Hawk.get(DownloadListActivity.DOWNLOADS, new ArrayList<AppModel>());
                // Walks backwards so that a removal does not shift indexes still to be visited.
                // For [A, B, A] and a new A, it removes index 2, then index 0, leaving [B]. Adding
                // then gives [B, A], one entry per id with the newest at the end.
                for (int i = downloads.size() - 1; i >= 0; i--) {
                    if (downloads.get(i).getMa_id().equals(downloading.getMa_id())) downloads.remove(i);
                }
                downloads.add(downloading);
                // The whole list is written back as one Hawk value.
                Hawk.put(DownloadListActivity.DOWNLOADS, downloads);
                Toast.makeText(AppDetailsActivity.this, "下载完成", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
