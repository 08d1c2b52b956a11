package com.yh.sharecircle.myinterface;

import com.yh.sharecircle.activity.BackHandleFragment;

/**
 * 点击返回的接口
 */
public interface BackHandleInterface {
    /**
     * 设置当前处理返回事件的Fragment
     */
    public void onSelectedFragment(BackHandleFragment selectedFragment);
}
