/*
 * Binds map search results (PoiItem) into location rows, with special cases for the first two
 * positions: position 1 titles itself with the city name, and positions 0 and 1 both hide the
 * address subtitle. Every later row shows its POI title and a subtitle built from city, district
 * and snippet.
 */
package com.yh.sharecircle.ui.home.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yh.sharecircle.R;

import java.util.List;

public class LocationAdapter extends BaseQuickAdapter<PoiItem, BaseViewHolder> {
    /**
     * These fields are overwritten on every bind, so between binds they only refer to the views of
     * the most recently bound row.
     */
    private LinearLayout root_ll;
    private TextView text_title;
    private TextView text_title_sub;

    public LocationAdapter(@Nullable List<PoiItem> data) {
        super(R.layout.location_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PoiItem poiItem) {
        root_ll = helper.getView(R.id.root_ll);
        text_title = helper.getView(R.id.text_title);
        text_title_sub = helper.getView(R.id.text_title_sub);

        if (!TextUtils.isEmpty(poiItem.getTitle())) {
            // Position 1 shows the city name instead of the POI title, but only when the title is
            // non-empty; an empty title clears the recycled view's old text.
            if (helper.getAdapterPosition() == 1) {
                text_title.setText(poiItem.getCityName());
            } else {
                text_title.setText(poiItem.getTitle());
            }
        } else text_title.setText("");

        // Visibility is set in both directions, so a recycled holder that moves from position 0 or
        // 1 to a later position shows its subtitle again.
        text_title_sub.setVisibility(helper.getAdapterPosition() == 0 || helper.getAdapterPosition() == 1 ? View.GONE : View.VISIBLE);

        // City, district and snippet are joined directly with no separator between them.
        text_title_sub.setText(poiItem.getCityName() + poiItem.getAdName() + poiItem.getSnippet());
    }
}
