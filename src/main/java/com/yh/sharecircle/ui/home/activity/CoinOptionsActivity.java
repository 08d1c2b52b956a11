/*
 * Base for screens that list coin-priced options in a three-column grid and act on the chosen one.
 * A subclass calls initOptions with its title, list path, button text and action path. The list
 * reply shows the coin balance, fills the options and preselects the first, and a child tap moves
 * the selection. The button sends each chosen option's id to the action path, and that reply
 * refreshes the balance and then goes to onDone.
 */
package com.yh.sharecircle.ui.home.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yh.sharecircle.R;
import com.yh.sharecircle.activity.BaseActivity;
import com.yh.sharecircle.model.ExchangeModel;
import com.yh.sharecircle.ui.home.adapter.ExchangeAdapter;
import com.yh.sharecircle.utils.UserUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The operator's options priced in coins through ExchangeAdapter, one chosen at a time, my coins
 * above them, and a button that sends the chosen one. Its screens say what an option buys.
 */
public abstract class CoinOptionsActivity extends BaseActivity {
    private final List<ExchangeModel> options = new ArrayList<>();
    private ExchangeAdapter adapter;
    private TextView coin_tv;

    /** What a good reply to the chosen option brings. */
    protected abstract void onDone(JSONObject data) throws JSONException;

    /**
     * Sets the content view, so a subclass calls it from onCreate after super.onCreate and before
     * touching any views.
     */
    protected void initOptions(String titleText, String optionsPath, String actionText, final String actionPath) {
        setContentView(R.layout.activity_coin_options);
        initHead(titleText);
        coin_tv = findViewById(R.id.coin_tv);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new ExchangeAdapter(options);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter a, View view, int position) {
                // Sets the tapped option and clears all the others. With options [a, b, c] and a
                // tap at position 2, only c ends up chosen.
                for (int i = 0; i < options.size(); i++) options.get(i).setChoose(i == position);
                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(adapter);
        TextView btn_buy = findViewById(R.id.btn_buy);
        btn_buy.setText(actionText);
        btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends one request for each option marked chosen.
                for (ExchangeModel option : options) {
                    if (option.isChoose()) send(actionPath, option.getMe_id());
                }
            }
        });
        request(optionsPath, user(), new OnData() {
            @Override
            public void onData(JSONObject data) throws JSONException {
                showCoins(data);
                List<ExchangeModel> read = new Gson().fromJson(data.getJSONArray("list").toString(), new TypeToken<List<ExchangeModel>>() {
                }.getType());
                options.clear();
                options.addAll(read);
                // Preselects the first option so the button works without a tap. An empty list
                // leaves nothing chosen, and the button then sends nothing.
                if (!options.isEmpty()) options.get(0).setChoose(true);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private JSONObject user() {
        try {
            return new JSONObject().put("uId", UserUtils.getUserId());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void showCoins(JSONObject data) throws JSONException {
        // The reply must carry coins. In the list handler showCoins runs first, so a missing coins
        // field throws before the options are filled.
        coin_tv.setText("我的金币：" + data.getString("coins"));
    }

    private void send(String actionPath, String id) {
        try {
            request(actionPath, user().put("meId", id), new OnData() {
                @Override
                public void onData(JSONObject data) throws JSONException {
                    // The balance is updated before onDone, so a subclass acts with the new count
                    // already on screen.
                    showCoins(data);
                    onDone(data);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
