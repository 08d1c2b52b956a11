/*
 * Holds a user's profile, token, VIP state, follow state and image strip as strings and a list.
 * Setters exist only for name, avatar, VIP, VIP date and follow state, so those can be updated in
 * place.
 */
package com.yh.sharecircle.model;

import java.util.List;

/** A user, as the server sends it. */
public class UserModel {
    private String mu_id;
    private String mu_name;
    private String mu_avatar;
    private String mu_sex;
    private String mu_email;
    private String mu_token;
    /**
     * Kept as a string flag rather than a boolean; setIs_vip and setMu_vip_date change it together
     * with the date.
     */
    private String is_vip;
    private String mu_vip_date;
    /**
     * Whether the current user follows this user, kept as a string and changed through
     * setIs_attention.
     */
    private String is_attention;
    /**
     * The user's album strip of images; it may be null.
     */
    private List<PhotoInfo> image;

    public String getMu_id() {
        return mu_id;
    }

    public String getMu_name() {
        return mu_name;
    }

    public void setMu_name(String mu_name) {
        this.mu_name = mu_name;
    }

    public String getMu_avatar() {
        return mu_avatar;
    }

    public void setMu_avatar(String mu_avatar) {
        this.mu_avatar = mu_avatar;
    }

    public String getMu_sex() {
        return mu_sex;
    }

    public String getMu_email() {
        return mu_email;
    }

    public String getMu_token() {
        return mu_token;
    }

    public String getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(String is_vip) {
        this.is_vip = is_vip;
    }

    public String getMu_vip_date() {
        return mu_vip_date;
    }

    public void setMu_vip_date(String mu_vip_date) {
        this.mu_vip_date = mu_vip_date;
    }

    public String getIs_attention() {
        return is_attention;
    }

    public void setIs_attention(String is_attention) {
        this.is_attention = is_attention;
    }

    public List<PhotoInfo> getImage() {
        return image;
    }
}
