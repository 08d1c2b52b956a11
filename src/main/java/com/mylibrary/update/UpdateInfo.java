package com.mylibrary.update;

/** An update the server offers: its version code and name, what it brings, and where it is. */
public class UpdateInfo {
    private int mv_code_num;
    private String mv_version;
    private String mv_content;
    private String mv_url;

    public int getMv_code_num() {
        return mv_code_num;
    }

    public String getMv_version() {
        return mv_version;
    }

    public String getMv_content() {
        return mv_content;
    }

    public String getMv_url() {
        return mv_url;
    }
}
