/*
 * Holds one chat message's sender id, creation time and text, all as strings exposed only through
 * getters.
 */
package com.yh.sharecircle.model;

/** One message of a conversation. */
public class ChatMessage {
    private String mc_send_uid;
    private String mc_created;
    private String mc_message;

    public String getMc_send_uid() {
        return mc_send_uid;
    }

    public String getMc_created() {
        return mc_created;
    }

    public String getMc_message() {
        return mc_message;
    }
}
