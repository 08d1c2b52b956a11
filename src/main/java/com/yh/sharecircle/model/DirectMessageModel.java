package com.yh.sharecircle.model;

/** A conversation with one user, and its unread count. */
public class DirectMessageModel {
    private String uid;
    private String avatar;
    private String name;
    private String uncount;

    public String getUid() {
        return uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    /**
     * The count is a string. Turning it into a number means handling null or text that is not a
     * number.
     */
    public String getUncount() {
        return uncount;
    }
}
