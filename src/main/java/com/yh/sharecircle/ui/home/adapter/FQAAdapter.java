/*
 * Binds each FAQ entry's title into a row of the fqa_list_item layout, and registers the row
 * container for child clicks, which the library passes to the adapter's item-child click listener.
 */
package com.yh.sharecircle.ui.home.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yh.sharecircle.R;
import com.yh.sharecircle.model.FQAModel;

import java.util.List;

public class FQAAdapter extends BaseQuickAdapter<FQAModel,BaseViewHolder> {

    public FQAAdapter(List<FQAModel> data){
        super(R.layout.fqa_list_item,data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, FQAModel messageModel) {
        TextView fqa_title = baseViewHolder.getView(R.id.fqa_title);
        baseViewHolder.addOnClickListener(R.id.fqa_ll);
        fqa_title.setText(messageModel.getMq_title());
    }
}
