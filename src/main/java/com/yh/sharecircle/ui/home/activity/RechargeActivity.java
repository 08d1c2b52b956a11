package com.yh.sharecircle.ui.home.activity;

import android.os.Bundle;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Topping up coins: the chosen amount is charged through the server's payment service, and the
 * coins come only when it answers paid.
 */
public class RechargeActivity extends CoinOptionsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initOptions("充值", "/api/recharge/options", "支付", "/api/recharge/pay");
    }

    @Override
    protected void onDone(JSONObject data) {
        Toast.makeText(this, "充值成功", Toast.LENGTH_SHORT).show();
    }
}
