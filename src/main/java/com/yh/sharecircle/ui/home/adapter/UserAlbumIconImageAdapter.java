/*
 * Loads each photo's image into a cell of the user_album_icon_image_item layout, with a gray color
 * as placeholder. UserAlbumAdapter uses it to fill the nested image grid of image-type entries.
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

public class UserAlbumIconImageAdapter extends BaseQuickAdapter<PhotoInfo, BaseViewHolder> {

    /**
     * This field is reassigned on every bind, so it only holds the image view of the last bound
     * cell.
     */
    private ImageView item_img;

    public UserAlbumIconImageAdapter(@Nullable List<PhotoInfo> data) {
        super(R.layout.user_album_icon_image_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PhotoInfo item) {
        item_img = helper.getView(R.id.item_img);

        ImageLoadUtil.loadImageView(item.getMi_image(), item_img, R.color.gray_color_a);
    }
}
