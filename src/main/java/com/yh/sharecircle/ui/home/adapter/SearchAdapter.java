/*
 * Shows user search results as rows, each with an avatar loaded from the user's avatar address and
 * the user's name beside it.
 */
package com.yh.sharecircle.ui.home.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mylibrary.utils.ImageLoadUtil;
import com.yh.sharecircle.R;
import com.yh.sharecircle.model.UserModel;

import java.util.List;

public class SearchAdapter extends BaseQuickAdapter<UserModel, BaseViewHolder> {
    public SearchAdapter(@Nullable List<UserModel> data) {
        super(R.layout.search_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserModel userModel) {

        ImageView search_avatar_img = helper.getView(R.id.search_avatar_img);
        TextView search_name_tv = helper.getView(R.id.search_name_tv);

        // The secret-avatar drawable is passed as the placeholder for users whose avatar is
        // missing or not yet loaded.
        ImageLoadUtil.loadImageView(userModel.getMu_avatar(), search_avatar_img, R.drawable.detail_avatar_secret);


        // An empty or null name writes an empty string, so a recycled row never keeps the previous
        // user's name.
        if(!TextUtils.isEmpty(userModel.getMu_name())){
            search_name_tv.setText(userModel.getMu_name());
        }else{
            search_name_tv.setText("");
        }


    }
}
