package com.yh.sharecircle.ui.download;

import com.yh.sharecircle.activity.BaseActivity;

/** A screen the app opens; its own issue fills it. */
public class DownloadListActivity extends BaseActivity {
}
