/*
 * Shows one avatar image per FavortItem, loaded from the item's user, with the secret-avatar
 * drawable as placeholder, in rows of the user_album_detail_avatar_item layout.
 */
package com.yh.sharecircle.ui.home.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mylibrary.utils.ImageLoadUtil;
import com.yh.sharecircle.R;
import com.yh.sharecircle.model.FavortItem;

import java.util.List;

public class UserAlbumDetailAvatarAdapter extends BaseQuickAdapter<FavortItem, BaseViewHolder> {
    private ImageView item_img;
    public UserAlbumDetailAvatarAdapter(@Nullable List<FavortItem> data) {
        super(R.layout.user_album_detail_avatar_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FavortItem item) {
        item_img = helper.getView(R.id.item_img);
        // Each item must carry a non-null user, because its avatar is read without a check.
        ImageLoadUtil.loadImageView(item.getUser().getMu_avatar(), item_img, R.drawable.detail_avatar_secret);
    }
}
