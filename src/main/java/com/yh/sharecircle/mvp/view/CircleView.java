package com.yh.sharecircle.mvp.view;

import com.yh.sharecircle.model.BannerModel;
import com.yh.sharecircle.model.CircleModel;
import com.yh.sharecircle.model.CommentItem;
import com.yh.sharecircle.mvp.base.BaseView;

import java.util.List;

/**
 * 朋友圈数据Vew
 */
public interface CircleView extends BaseView {
    //获取数据成功
    void getAdsData(List<BannerModel> datas);

    //下拉刷新
    void getNewData(List<CircleModel> datas);

    //评论
    void getNewCommentData(CommentItem commentItem);

    //点赞
    void getNewFavortData(CircleModel circleModel);

    //删除发表
    void successDeleteRelease();

    //删除评论
    void successDeleteComment();

    //加载更多
    void getLoadMoreData(List<CircleModel> datas);

    //设置空view
    void setEmptyView();

    //设置错误view
    void setErrorView();

    //设置没有更多数据view
    void setEndView();
}
