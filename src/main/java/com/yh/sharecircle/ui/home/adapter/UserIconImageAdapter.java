/*
 * Loads each photo's image into a cell of the user_icon_image_item layout, with a gray color
 * resource as placeholder, binding the same way as UserAlbumIconImageAdapter apart from the
 * layout.
 */
package com.yh.sharecircle.ui.home.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mylibrary.utils.ImageLoadUtil;
import com.yh.sharecircle.R;
import com.yh.sharecircle.model.PhotoInfo;

import java.util.List;

public class UserIconImageAdapter extends BaseQuickAdapter<PhotoInfo, BaseViewHolder> {

    /**
     * This field is reassigned on every bind and keeps no state for any row; it only points to the
     * image view of the last bound cell.
     */
    private ImageView item_img;

    public UserIconImageAdapter(@Nullable List<PhotoInfo> data) {
        super(R.layout.user_icon_image_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PhotoInfo item) {
        item_img = helper.getView(R.id.item_img);

        ImageLoadUtil.loadImageView(item.getMi_image(), item_img, R.color.gray_color_a);
    }
}
