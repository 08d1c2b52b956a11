/*
 * Binds each image URL string in the list to a row of the app_details_img layout and loads it into
 * that row's ImageView.
 */
package com.yh.sharecircle.ui.home.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mylibrary.utils.ImageLoadUtil;
import com.yh.sharecircle.R;

import java.util.List;

public class AppDetailsAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public AppDetailsAdapter(List<String> applist) {
        super(R.layout.app_details_img, applist);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, String model) {
        ImageView app_details_img = viewHolder.getView(R.id.app_details_img);

        // The list item itself is the image address, and default_image_bg is passed to the loader
        // as the fallback drawable.
        ImageLoadUtil.loadImageView(model.toString(), app_details_img, R.drawable.default_image_bg);
    }
}
