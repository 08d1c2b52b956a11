/*
 * Stand-in for PictureSelector 2.x (com.luck.picture.lib), which Maven does not serve with the
 * support library: only the members this app calls. It picks from the device's media store.
 */
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;
    static final String EXTRA_RESULT = "extra_result_media";
}
