package com.yh.sharecircle.ui.home.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;
import com.yh.sharecircle.R;
import com.yh.sharecircle.event.UpdateUserEvent;
import com.yh.sharecircle.model.UserModel;
import com.yh.sharecircle.ui.home.fragment.CodeExchangeFragment;
import com.yh.sharecircle.utils.UserUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Becoming VIP: a VIP period bought with coins, or an activation code redeemed in the
 * CodeExchangeFragment below the options. Either way the user kept here becomes VIP until the
 * date the server gives.
 */
public class ExChangeActivity extends CoinOptionsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout, so the fragment container exists before the transaction below.
        initOptions("兑换", "/api/exchange/vipOptions", "用金币兑换", "/api/exchange/buyVip");
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.exchange_fl, new CodeExchangeFragment()).commit();
        }
    }

    @Override
    protected void onDone(JSONObject data) throws JSONException {
        Toast.makeText(this, "兑换成功", Toast.LENGTH_SHORT).show();
        // Updates the user stored under "user" to VIP until the server's date, then posts VIP so
        // open screens refresh.
        UserModel userModel = UserUtils.getUserInfo();
        userModel.setIs_vip("1");
        userModel.setMu_vip_date(data.getString("date"));
        Hawk.put("user", userModel);
        EventBus.getDefault().post(new UpdateUserEvent(UpdateUserEvent.VIP));
    }
}
