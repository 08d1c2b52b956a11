package com.yh.sharecircle.model;

/** An image of a post or of a user's album strip. */
public class PhotoInfo {
    private String mi_image;

    /**
     * The image's address, as sent.
     */
    public String getMi_image() {
        return mi_image;
    }
}
