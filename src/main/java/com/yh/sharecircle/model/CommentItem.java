package com.yh.sharecircle.model;

/** A comment, and the user it replies to (null for a comment on the post). */
public class CommentItem {
    private String mc_id;
    private String mc_text;
    /**
     * The time is kept as sent, unparsed.
     */
    private String mc_created;
    private UserModel user;
    private UserModel repay_user;

    public String getMc_id() {
        return mc_id;
    }

    public String getMc_text() {
        return mc_text;
    }

    public String getMc_created() {
        return mc_created;
    }

    /**
     * user is the comment's writer.
     */
    public UserModel getUser() {
        return user;
    }

    public UserModel getRepay_user() {
        return repay_user;
    }
}
