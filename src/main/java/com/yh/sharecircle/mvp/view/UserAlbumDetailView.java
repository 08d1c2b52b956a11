package com.yh.sharecircle.mvp.view;

import com.yh.sharecircle.model.CircleModel;
import com.yh.sharecircle.model.CommentItem;
import com.yh.sharecircle.mvp.base.BaseView;

/**
 * 用户相册详情数据Vew
 */
public interface UserAlbumDetailView extends BaseView {
    //获取数据成功
    void setSuccessView(CircleModel datas);

    //评论
    void getNewCommentData(CommentItem commentItem);

    //点赞
    void getNewFavortData(CircleModel circleModel);

    //删除发表
    void successDeleteRelease();

    //删除评论
    void successDeleteComment();

    //设置错误view
    void setErrorView();
}
