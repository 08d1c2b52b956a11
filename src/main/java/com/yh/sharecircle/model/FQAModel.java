/*
 * Holds a question's title and its answer text as strings with getters.
 */
package com.yh.sharecircle.model;

/** A question and its answer. */
public class FQAModel {
    private String mq_title;
    private String mq_content;

    public String getMq_title() {
        return mq_title;
    }

    public String getMq_content() {
        return mq_content;
    }
}
