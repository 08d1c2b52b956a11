/*
 * Draws one exchange option as a bordered box showing its name and its price in coins. A chosen
 * option is drawn in the accent color on a red shape and every other option in the gray style, and
 * taps on the box are forwarded to the adapter's child click listener.
 */
package com.yh.sharecircle.ui.home.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yh.sharecircle.R;
import com.yh.sharecircle.model.ExchangeModel;

import java.util.List;

public class ExchangeAdapter extends BaseQuickAdapter<ExchangeModel, BaseViewHolder> {
    public ExchangeAdapter(List<ExchangeModel> data) {
        super(R.layout.exchange_item, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ExchangeModel exchangeModel) {
        LinearLayout out_ll = baseViewHolder.getView(R.id.out_ll);
        baseViewHolder.addOnClickListener(R.id.out_ll);
        TextView vip_time = baseViewHolder.getView(R.id.vip_time);
        TextView vip_coin = baseViewHolder.getView(R.id.vip_coin);
        // The chosen flag on the model sets both branches on every bind, so recycled rows never
        // keep the previous row's highlight.
        if(exchangeModel.isChoose()){
            out_ll.setBackgroundResource(R.drawable.shape_red);
            vip_time.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
            vip_coin.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        }else{
            out_ll.setBackgroundResource(R.drawable.shape_gray);
            vip_time.setTextColor(mContext.getResources().getColor(R.color.common_black));
            vip_coin.setTextColor(mContext.getResources().getColor(R.color.gray_color));
        }
        vip_time.setText(exchangeModel.getName());
        // The price is the model's value followed by "金币", e.g. a value of 100 shows "100金币".
        vip_coin.setText(exchangeModel.getValue() + "金币");
    }
}
