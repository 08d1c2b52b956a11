/*
 * Shows each AppModel as a row of the app_item layout with its title and its round icon. Both
 * fields are read again on every bind in convert, so a recycled row takes all its content from the
 * current model.
 */
package com.yh.sharecircle.ui.home.adapter;

import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mylibrary.utils.ImageLoadUtil;
import com.mylibrary.widget.imageview.RoundImageView;
import com.yh.sharecircle.R;
import com.yh.sharecircle.model.AppModel;

import java.util.List;

public class AppIconAdapter extends BaseQuickAdapter<AppModel, BaseViewHolder> {

    public AppIconAdapter(List<AppModel> applist) {
        super(R.layout.app_item, applist);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, AppModel appmodel) {
        RoundImageView app_img = viewHolder.getView(R.id.app_img);
        TextView app_tv = viewHolder.getView(R.id.app_tv);

        // An empty title clears the text, so a recycled row keeps no previous app's title.
        if (!TextUtils.isEmpty(appmodel.getMa_title())) {
            app_tv.setText(appmodel.getMa_title());
        } else app_tv.setText("");
        // url_head stays null when the icon field is null or empty, so an empty string never
        // reaches the loader and null is passed instead.
        String url_head = null;
        if (!TextUtils.isEmpty(appmodel.getMa_icon())) {
            url_head = appmodel.getMa_icon();
        }
        ImageLoadUtil.loadImageView(url_head, app_img);
    }
}
