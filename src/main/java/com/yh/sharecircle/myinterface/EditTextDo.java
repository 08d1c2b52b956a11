/*
 * Callback contract for replying to, deleting and praising a floor, each identified by answer id,
 * item position and type, plus focus requests.
 */
package com.yh.sharecircle.myinterface;

public interface EditTextDo {
    //回复楼层
    void replyFloor(String answerId, String quesId, String type, int itemPostion, String content);

    //删除楼层
    void deleteFloor(String answerId, int floor, int itemPosition, String type);

    //点赞楼层
    void praiseFloor(String answerId, int itemPosition, String type);

    //获取焦点
    void getFocus();
}
