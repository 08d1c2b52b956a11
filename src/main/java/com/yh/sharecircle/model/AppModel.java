package com.yh.sharecircle.model;

import java.util.List;

/** An app of the apps tab; its details add a description, the package's URL and screenshots. */
public class AppModel {
    private String ma_id;
    private String ma_title;
    private String ma_icon;
    private String ma_content;
    private String ma_url;
    /**
     * images stays null when not set, not empty. Check before iterating it.
     */
    private List<String> images;

    /**
     * There are no setters, so each value stays as it was filled in, null where absent.
     */
    public String getMa_id() {
        return ma_id;
    }

    public String getMa_title() {
        return ma_title;
    }

    public String getMa_icon() {
        return ma_icon;
    }

    public String getMa_content() {
        return ma_content;
    }

    public String getMa_url() {
        return ma_url;
    }

    public List<String> getImages() {
        return images;
    }
}
