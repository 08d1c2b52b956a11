package com.yh.sharecircle.ui.home.activity;

import com.yh.sharecircle.activity.BaseActivity;

/** A screen the app opens; its own issue fills it. */
public class RechargeActivity extends BaseActivity {
}
