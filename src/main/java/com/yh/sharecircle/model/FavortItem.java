package com.yh.sharecircle.model;

/** A like and its user. */
public class FavortItem {
    private String mz_id;
    private UserModel user;

    /**
     * This id is what getCurUserFavortId returns for the user's like.
     */
    public String getMz_id() {
        return mz_id;
    }

    public UserModel getUser() {
        return user;
    }
}
