package com.yh.sharecircle.activity;

/** A screen the app opens; its own issue fills it. */
public class LockSetActivity extends BaseActivity {
}
