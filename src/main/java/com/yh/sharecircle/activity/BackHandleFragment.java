package com.yh.sharecircle.activity;

import android.support.v4.app.Fragment;

/** A fragment that its activity tells of the back key. */
public abstract class BackHandleFragment extends Fragment {
}
