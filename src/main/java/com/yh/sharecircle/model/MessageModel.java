/*
 * Holds a notice's title and content as strings with getters.
 */
package com.yh.sharecircle.model;

/** A notice. */
public class MessageModel {
    private String mm_title;
    private String mm_content;

    public String getMm_title() {
        return mm_title;
    }

    public String getMm_content() {
        return mm_content;
    }
}
