/*
 * Stand-in for PictureSelector 2.x (com.luck.picture.lib), which Maven does not serve with the
 * support library: only the members this app calls. It picks from the device's media store.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/** The picker's settings; forResult() opens it. Settings the picker has no use for are taken and kept aside. */
public class PictureSelectionModel {
    private final Activity activity;
    private final Intent intent;

    PictureSelectionModel(Activity activity, int mimeType) {
        this.activity = activity;
        intent = new Intent(activity, PictureSelectorActivity.class).putExtra("mimeType", mimeType);
    }

    private PictureSelectionModel put(String key, int value) {
        intent.putExtra(key, value);
        return this;
    }

    private PictureSelectionModel put(String key, boolean value) {
        intent.putExtra(key, value);
        return this;
    }

    public PictureSelectionModel theme(int styleRes) {
        return put("theme", styleRes);
    }

    public PictureSelectionModel maxSelectNum(int n) {
        return put("maxSelectNum", n);
    }

    /**
     * Stored but never read by the picker activity, so no minimum selection is enforced, unlike
     * PictureSelector.
     */
    public PictureSelectionModel minSelectNum(int n) {
        return put("minSelectNum", n);
    }

    public PictureSelectionModel imageSpanCount(int n) {
        // This setter and the others that return this untouched drop their value. The list has no
        // grid, camera entry, preview, zoom animation, click sound, crop or GIF setting, though
        // PictureSelector offers all of these.
        return this;
    }

    public PictureSelectionModel selectionMode(int mode) {
        return put("single", mode == PictureConfig.SINGLE);
    }

    public PictureSelectionModel previewImage(boolean b) {
        return this;
    }

    public PictureSelectionModel previewVideo(boolean b) {
        return this;
    }

    public PictureSelectionModel enablePreviewAudio(boolean b) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean b) {
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean b) {
        return this;
    }

    public PictureSelectionModel compress(boolean b) {
        return put("compress", b);
    }

    public PictureSelectionModel synOrAsy(boolean b) {
        return this;
    }

    public PictureSelectionModel compressSavePath(String path) {
        intent.putExtra("compressSavePath", path);
        return this;
    }

    public PictureSelectionModel glideOverride(int w, int h) {
        return this;
    }

    public PictureSelectionModel isGif(boolean b) {
        return this;
    }

    public PictureSelectionModel enableCrop(boolean b) {
        return this;
    }

    public PictureSelectionModel openClickSound(boolean b) {
        return this;
    }

    public PictureSelectionModel selectionMedia(List<LocalMedia> selected) {
        intent.putExtra(PictureSelector.EXTRA_RESULT, new ArrayList<>(selected));
        return this;
    }

    /** Files at most this many KB are kept as they are. */
    public PictureSelectionModel minimumCompressSize(int kb) {
        return put("minimumCompressSize", kb);
    }

    public PictureSelectionModel videoMaxSecond(int s) {
        return put("videoMaxSecond", s);
    }

    public PictureSelectionModel videoMinSecond(int s) {
        return put("videoMinSecond", s);
    }

    public void forResult(int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
