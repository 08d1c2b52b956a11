/*
 * Fetches the question list and shows it in a vertical list. A tap on an item's child view opens
 * an alert with that question's title and content. The list is owned here and shared with
 * FQAAdapter, so filling it and notifying is what makes the rows appear.
 */
package com.yh.sharecircle.ui.home.activity;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yh.sharecircle.R;
import com.yh.sharecircle.activity.BaseActivity;
import com.yh.sharecircle.model.FQAModel;
import com.yh.sharecircle.ui.home.adapter.FQAAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The questions through FQAAdapter; a tap shows the question's answer. */
public class FQAActivity extends BaseActivity {
    private final List<FQAModel> questions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initHead("帮助");
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        final FQAAdapter adapter = new FQAAdapter(questions);
        // A child-click listener fires for the child views the adapter registers, not for the row
        // as a whole.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter a, View view, int position) {
                // The position indexes questions directly, which holds while the adapter shows
                // them in list order.
                new AlertDialog.Builder(FQAActivity.this).setTitle(questions.get(position).getMq_title())
                        .setMessage(questions.get(position).getMq_content()).setPositiveButton(getString(R.string.确定), null).show();
            }
        });
        recyclerView.setAdapter(adapter);
        // The body is an empty JSONObject, since this request sends no user id.
        request("/api/faq/list", new JSONObject(), new OnData() {
            @Override
            public void onData(JSONObject data) throws JSONException {
                List<FQAModel> read = new Gson().fromJson(data.getJSONArray("list").toString(), new TypeToken<List<FQAModel>>() {
                }.getType());
                // Appends without clearing, so each reply adds to what is already there.
                questions.addAll(read);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
