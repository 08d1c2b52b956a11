/*
 * Stand-in for PictureSelector 2.x (com.luck.picture.lib), which Maven does not serve with the
 * support library: only the members this app calls. It picks from the device's media store.
 */
package com.luck.picture.lib.entity;

import java.io.Serializable;

/** A picked file: its path, MIME type and duration, and its compressed copy if one was made. */
public class LocalMedia implements Serializable {
    private final String path;
    private final String pictureType;
    private final long duration;
    private String compressPath;
    private boolean compressed;

    public LocalMedia(String path, String pictureType, long duration) {
        this.path = path;
        this.pictureType = pictureType;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public String getPictureType() {
        return pictureType;
    }

    public long getDuration() {
        return duration;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
        // Setting a path also sets compressed here; the library sets the two apart.
        this.compressed = compressPath != null;
    }

    /** Cropping is not offered. */
    public boolean isCut() {
        return false;
    }

    public String getCutPath() {
        return null;
    }
}
