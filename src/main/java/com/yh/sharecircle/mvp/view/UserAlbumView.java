package com.yh.sharecircle.mvp.view;

import com.yh.sharecircle.model.BannerModel;
import com.yh.sharecircle.model.CircleModel;
import com.yh.sharecircle.mvp.base.BaseView;

import java.util.List;

/**
 * 用户相册数据Vew
 */
public interface UserAlbumView extends BaseView {
    //获取数据成功
    void getAdsData(List<BannerModel> datas);

    //下拉刷新
    void getNewData(List<CircleModel> datas);

    //加载更多
    void getLoadMoreData(List<CircleModel> datas);

    //设置空view
    void setEmptyView();

    //设置错误view
    void setErrorView();

    //设置没有更多数据view
    void setEndView();
}
