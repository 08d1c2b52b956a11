package com.yh.sharecircle.model;

/** A banner: its caption, its link and its image. */
public class BannerModel {
    private String ca_title;
    private String ca_web_url;
    private String ca_image;

    public String getCa_title() {
        return ca_title;
    }

    /**
     * ca_web_url is the banner's link, kept apart from the image address.
     */
    public String getCa_web_url() {
        return ca_web_url;
    }

    public String getCa_image() {
        return ca_image;
    }
}
