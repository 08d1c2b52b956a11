/*
 * Binds each message into a message_list_item row, with its title as plain text and its content
 * rendered from HTML into styled text.
 */
package com.yh.sharecircle.ui.home.adapter;

import android.text.Html;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yh.sharecircle.R;
import com.yh.sharecircle.model.MessageModel;

import java.util.List;

public class MessageAdapter extends BaseQuickAdapter<MessageModel,BaseViewHolder> {

    public MessageAdapter(List<MessageModel> data){
        super(R.layout.message_list_item,data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, MessageModel messageModel) {
        TextView message_list_title = baseViewHolder.getView(R.id.message_list_title);
        message_list_title.setText(messageModel.getMm_title());
        TextView message_list_content = baseViewHolder.getView(R.id.message_list_content);
        // Html.fromHtml turns the tags in the content into spans, so markup such as bold text or
        // line breaks appears formatted instead of as raw tags.
        message_list_content.setText(Html.fromHtml(messageModel.getMm_content()));
    }
}
