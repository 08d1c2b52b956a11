package com.yh.sharecircle.model;

/** An app of the apps tab. */
public class AppModel {
    private String ma_id;
    private String ma_title;
    private String ma_icon;

    public String getMa_id() {
        return ma_id;
    }

    public String getMa_title() {
        return ma_title;
    }

    public String getMa_icon() {
        return ma_icon;
    }
}
