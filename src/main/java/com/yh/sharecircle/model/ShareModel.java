/*
 * One system entry, told apart by ms_id: "1" carries share info, "6" the upload server. It has a
 * title, a share URL and a forum URL.
 */
package com.yh.sharecircle.model;

/** A system entry: "1" the share info, "6" the upload server. */
public class ShareModel {
    private String ms_id;
    private String ms_title;
    private String ms_share_url;
    private String ms_forum_url;

    public String getMs_id() {
        return ms_id;
    }

    public String getMs_title() {
        return ms_title;
    }

    public String getMs_share_url() {
        return ms_share_url;
    }

    public String getMs_forum_url() {
        return ms_forum_url;
    }
}
