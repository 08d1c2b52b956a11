/*
 * Shows and sends chat messages between the logged-in user and the user given by the uId extra.
 * Creation first checks the login; without one, it opens LoginActivity and closes before any view
 * is set. Otherwise it loads the history into the shared messages list, which ChatAdapter renders,
 * and scrolls to the end. Each send appends the message from the server's reply in the same way.
 */
package com.yh.sharecircle.ui.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yh.sharecircle.R;
import com.yh.sharecircle.activity.BaseActivity;
import com.yh.sharecircle.model.ChatMessage;
import com.yh.sharecircle.ui.home.adapter.ChatAdapter;
import com.yh.sharecircle.utils.UserUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation with the user of the extras "uId", "uName" and "avatar": its history through
 * ChatAdapter, and sending. A logged-out user is sent to log in first.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
    private final List<ChatMessage> messages = new ArrayList<>();
    private final Gson gson = new Gson();
    private ChatAdapter chatAdapter;
    private ListView listView;
    private EditText editText;
    private String uId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!UserUtils.isUserLogin()) {
            intentTo(new Intent(this, LoginActivity.class));
            closeActivity();
            // This return is needed because the rest of onCreate assumes a logged-in user and a
            // content view.
            return;
        }
        setContentView(R.layout.activity_chat);
        uId = getIntent().getStringExtra("uId");
        initHead(getIntent().getStringExtra("uName"));
        editText = findViewById(R.id.editText);
        findViewById(R.id.send_tv).setOnClickListener(this);
        listView = findViewById(R.id.chat_lv);
        chatAdapter = new ChatAdapter(this, messages, uId, getIntent().getStringExtra("uName"), getIntent().getStringExtra("avatar"));
        listView.setAdapter(chatAdapter);
        request("/api/chat/history", message(), new OnData() {
            @Override
            public void onData(JSONObject data) throws JSONException {
                List<ChatMessage> history = gson.fromJson(data.getJSONArray("list").toString(), new TypeToken<List<ChatMessage>>() {
                }.getType());
                // Clears before adding, so a repeated history reply replaces the list instead of
                // duplicating it.
                messages.clear();
                messages.addAll(history);
                showLast();
            }
        });
    }

    /**
     * Builds a new object on each call, so adding message to a send body does not carry over to
     * later requests. It wraps JSONException as unchecked so callers can use it inline.
     */
    private JSONObject message() {
        try {
            return new JSONObject().put("uId", UserUtils.getUserId()).put("toUid", uId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Notifies first and then selects the last index, so messages must already hold the new
     * entries when this runs.
     */
    private void showLast() {
        chatAdapter.notifyDataSetChanged();
        listView.setSelection(messages.size() - 1);
    }

    @Override
    public void onClick(View v) {
        // Trimmed, so text of only spaces counts as empty, and the trimmed text is what gets sent.
        String content = editText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "消息不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            request("/api/chat/send", message().put("message", content), new OnData() {
                @Override
                public void onData(JSONObject data) {
                    messages.add(gson.fromJson(data.toString(), ChatMessage.class));
                    // The input is cleared in the reply handler, not when the send starts.
                    editText.setText("");
                    showLast();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
