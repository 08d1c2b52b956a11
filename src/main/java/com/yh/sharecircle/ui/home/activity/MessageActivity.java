/*
 * Shows one of two lists chosen by the "index" extra: notices from /api/messages/listAll in a
 * MessageAdapter, or the current user's conversations from /api/chat/conversations in a
 * DirectMessageAdapter. onCreate wires the adapter to a final list field, and onResume fetches the
 * data through request, whose OnData callback hands it to show. show refills that same list in
 * place and notifies the adapter, so the screen updates without a new adapter.
 */
package com.yh.sharecircle.ui.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yh.sharecircle.R;
import com.yh.sharecircle.activity.BaseActivity;
import com.yh.sharecircle.model.DirectMessageModel;
import com.yh.sharecircle.model.MessageModel;
import com.yh.sharecircle.ui.home.adapter.DirectMessageAdapter;
import com.yh.sharecircle.ui.home.adapter.MessageAdapter;
import com.yh.sharecircle.utils.UserUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer's messages: "index" 0 the notices, 1 my conversations, each opening its chat. The
 * list is read again on each return, so a chat just read loses its unread dot.
 */
public class MessageActivity extends BaseActivity {
    private final List<MessageModel> notices = new ArrayList<>();
    private final List<DirectMessageModel> conversations = new ArrayList<>();
    private RecyclerView recyclerView;
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // A missing extra defaults to 0 and shows notices; any non-zero value, not only 1, shows
        // conversations.
        index = getIntent().getIntExtra("index", 0);
        initHead(index == 0 ? "公告" : "私信");
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        if (index == 0) {
            // The adapter keeps this list instance, which is why show mutates it instead of
            // assigning a new list.
            recyclerView.setAdapter(new MessageAdapter(notices));
        } else {
            DirectMessageAdapter adapter = new DirectMessageAdapter(conversations);
            adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter a, View view, int position) {
                    // The position indexes conversations directly, which holds because this
                    // adapter displays that very list.
                    DirectMessageModel conversation = conversations.get(position);
                    Intent intent = new Intent(MessageActivity.this, ChatActivity.class);
                    // The chat partner's id, name and avatar go under the extras "uId", "uName"
                    // and "avatar".
                    intent.putExtra("uId", conversation.getUid());
                    intent.putExtra("uName", conversation.getName());
                    intent.putExtra("avatar", conversation.getAvatar());
                    intentTo(intent);
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (index == 0) {
                // The page number is fixed at 1, so only the first page of notices is ever loaded
                // here.
                request("/api/messages/listAll", new JSONObject().put("page", 1), new OnData() {
                    @Override
                    public void onData(JSONObject data) throws JSONException {
                        show(notices, data, new TypeToken<List<MessageModel>>() {
                        });
                    }
                });
            } else {
                // The request body carries the logged-in user's id from UserUtils.
                request("/api/chat/conversations", new JSONObject().put("uId", UserUtils.getUserId()), new OnData() {
                    @Override
                    public void onData(JSONObject data) throws JSONException {
                        show(conversations, data, new TypeToken<List<DirectMessageModel>>() {
                        });
                    }
                });
            }
        } catch (JSONException e) {
            // Only the put calls that build the request bodies can throw here.
            e.printStackTrace();
        }
    }

    /**
     * The TypeToken is an anonymous subclass made at each call site, so it carries the concrete
     * element type and Gson builds MessageModel or DirectMessageModel objects rather than generic
     * maps.
     */
    private <T> void show(List<T> list, JSONObject data, TypeToken<List<T>> type) throws JSONException {
        // Clearing first means the fetched array replaces old rows instead of being appended after
        // them.
        list.clear();
        List<T> read = new Gson().fromJson(data.getJSONArray("list").toString(), type.getType());
        list.addAll(read);
        // Works for either screen because it notifies whichever adapter onCreate set.
        recyclerView.getAdapter().notifyDataSetChanged();
    }
}
