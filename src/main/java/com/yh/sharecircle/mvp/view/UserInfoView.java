package com.yh.sharecircle.mvp.view;

import com.yh.sharecircle.model.UserModel;
import com.yh.sharecircle.mvp.base.BaseView;

/**
 * 用户个人信息数据Vew
 */
public interface UserInfoView extends BaseView {
    //获取数据成功
    void setSuccessView(UserModel datas);

    //关注响应
    void successAttention();

    //设置错误view
    void setErrorView();
}
