/*
 * Fills one row of the direct message list with the contact's avatar, name and an unread marker,
 * and leaves clicks on the row's root to the adapter's child click listener.
 */
package com.yh.sharecircle.ui.home.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mylibrary.utils.ImageLoadUtil;
import com.yh.sharecircle.R;
import com.yh.sharecircle.model.DirectMessageModel;

import java.util.List;

public class DirectMessageAdapter extends BaseQuickAdapter<DirectMessageModel, BaseViewHolder> {

    public DirectMessageAdapter(@Nullable List<DirectMessageModel> data) {
        super(R.layout.direct_message_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DirectMessageModel directMessageModel) {
        ImageView direct_message_avatar_img = helper.getView(R.id.direct_message_avatar_img);
        ImageView direct_message_tip_img = helper.getView(R.id.direct_message_tip_img);
        TextView direct_message_name_tv = helper.getView(R.id.direct_message_name_tv);
        // Registering the root here sends row taps to the child click callback set by the owner of
        // the adapter, not to any handler in this class.
        helper.addOnClickListener(R.id.direct_message_root_rl);
        ImageLoadUtil.loadImageView(directMessageModel.getAvatar(), direct_message_avatar_img,R.drawable.detail_avatar_secret);
        if(!TextUtils.isEmpty(directMessageModel.getName())){
            direct_message_name_tv.setText(directMessageModel.getName());
        }else{
            direct_message_name_tv.setText("");
        }
        // The marker is shown for any non-empty count other than the exact string "0"; for example
        // "3" shows it, while "" or "0" hides it.
        if(!TextUtils.isEmpty(directMessageModel.getUncount()) && !directMessageModel.getUncount().equals("0")){
            direct_message_tip_img.setVisibility(View.VISIBLE);
        }else{
            direct_message_tip_img.setVisibility(View.GONE);
        }
    }
}
