/*
 * Shows one banner page as a center-cropped image loaded from the model's ca_image.
 */
package com.yh.sharecircle.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.mylibrary.utils.ImageLoadUtil;
import com.yh.sharecircle.R;
import com.yh.sharecircle.model.BannerModel;

/** A banner page: its image. */
public class BannerHolderView implements Holder<BannerModel> {
    /**
     * The view made in createView is reused by UpdateUI, so createView must run first for each
     * holder.
     */
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, BannerModel data) {
        // The gray colour is the placeholder while the image loads.
        ImageLoadUtil.loadImageView(data.getCa_image(), imageView, R.color.gray_color_a);
    }
}
