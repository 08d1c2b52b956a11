/*
 * Renders a user's album timeline, where each CircleModel picks one of four layouts by its item
 * type: text, image grid, video cover or link with a preview image. convert first fills the part
 * specific to the type, then fills the views every layout shares: a date label built from the
 * created timestamp, a lock icon and the text content. The image grid is a nested RecyclerView
 * whose column count depends on how many images the entry has.
 */
package com.yh.sharecircle.ui.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mylibrary.utils.AppUtils;
import com.mylibrary.utils.ConvertUtils;
import com.mylibrary.utils.ImageLoadUtil;
import com.mylibrary.utils.SpanUtils;
import com.mylibrary.widget.recyclerviewDecoration.FullyGridLayoutManager;
import com.yh.sharecircle.R;
import com.yh.sharecircle.model.CircleModel;
import com.yh.sharecircle.model.PhotoInfo;
import com.yh.sharecircle.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UserAlbumAdapter extends BaseMultiItemQuickAdapter<CircleModel, BaseViewHolder> {

    /**
     * These public fields are reassigned on every bind, so outside convert they point to the views
     * of whichever row was bound last.
     */
    public TextView time_tv;
    public TextView content_tv;
    public LinearLayout content_root_ll;
    public ImageView lock_img;
    public ImageView url_image;
    public ImageView video_image;

    /**
     * Each CircleModel must report one of these four numbers as its item type for the matching
     * layout to be inflated.
     */
    public UserAlbumAdapter(List<CircleModel> data) {
        super(data);
        // item types: 1 text, 2 image, 3 video, 4 url
        addItemType(4, R.layout.user_circle_item_type_url);
        addItemType(1, R.layout.user_circle_item_type_text);
        addItemType(2, R.layout.user_circle_item_type_image);
        addItemType(3, R.layout.user_circle_item_type_video);
    }

    @Override
    protected void convert(BaseViewHolder helper, CircleModel circleItem) {
        time_tv = helper.getView(R.id.time_tv);
        content_tv = helper.getView(R.id.content_tv);
        content_root_ll = helper.getView(R.id.content_root_ll);
        lock_img = helper.getView(R.id.lock_img);

        switch (helper.getItemViewType()) {
            // Text entries have no extra views and only use the shared time, lock and content
            // views bound after the switch.
            case 1:

                break;
            case 2:
                RecyclerView recyclerview = helper.getView(R.id.recyclerview);
                FullyGridLayoutManager gridLayoutManager;
                // The column count follows the image count: 1 image gives 1 column, 2 to 4 images
                // give 2 columns (4 images make a 2 by 2 grid), and 0 or 5 or more fall through to
                // 3 columns, so 9 images fill a 3 by 3 grid.
                if (circleItem.getImage().size() == 1) {
                    gridLayoutManager = new FullyGridLayoutManager(mContext, 1);
                } else if (circleItem.getImage().size() > 1 && circleItem.getImage().size() < 5) {
                    gridLayoutManager = new FullyGridLayoutManager(mContext, 2);
                } else {
                    gridLayoutManager = new FullyGridLayoutManager(mContext, 3);
                }

                recyclerview.setLayoutManager(gridLayoutManager);

                // A new nested adapter is built on each bind, so the grid always shows this item's
                // image list, not one left over from a recycled row.
                UserAlbumIconImageAdapter userAlbumIconImageAdapter = new UserAlbumIconImageAdapter(circleItem.getImage());
                recyclerview.setAdapter(userAlbumIconImageAdapter);
                break;
            case 3:
                video_image = helper.getView(R.id.video_image);

                // Only the first image is shown as the video cover; with no images the view shows
                // the placeholder.
                if (circleItem.getImage().size() != 0) {
                    ImageLoadUtil.loadImageView(circleItem.getImage().get(0).getMi_image(), video_image, R.color.gray_color_a);
                } else ImageLoadUtil.loadImageView(null, video_image, R.color.gray_color_a);
                break;
            case 4:
                url_image = helper.getView(R.id.url_image);
                ImageLoadUtil.loadImageView(circleItem.getMr_image(), url_image, R.color.gray_color_a);
                break;
        }

        // An empty or null created time clears the label, so a recycled row shows no stale date.
        if (!TextUtils.isEmpty(circleItem.getMr_created())) {
            // created time is in seconds
            long date = Long.parseLong(circleItem.getMr_created()) * 1000;
            // Entries from today show a single large "今天" label; older entries show the two-digit
            // day at 22 dp followed by the month with the 月 suffix at 15 dp.
            if (TimeUtils.isToday(date)) {
                SpannableStringBuilder today = new SpanUtils()
                        .append("今天")
                        .setFontSize(ConvertUtils.dp2px(AppUtils.getAppContext(), 22)) // 字号
                        .create();

                time_tv.setText(today);
            } else {
                String dd = TimeUtils.date2String(new Date(date), new SimpleDateFormat("dd"));
                String MM = TimeUtils.date2String(new Date(date), new SimpleDateFormat("MM月"));
                SpannableStringBuilder span = new SpanUtils()
                        .append(dd)
                        .setFontSize(ConvertUtils.dp2px(AppUtils.getAppContext(), 22)) // 字号
                        .append(MM)
                        .setFontSize(ConvertUtils.dp2px(AppUtils.getAppContext(), 15)) // 字号
                        .create();

                time_tv.setText(span);
            }

        } else time_tv.setText("");

        // Only an open flag of exactly "2" shows the lock; any other value, including empty or
        // null, hides it, and both outcomes set visibility so that recycled rows reset.
        if (!TextUtils.isEmpty(circleItem.getMr_open())) {
            if (circleItem.getMr_open().equals("2")) {
                lock_img.setVisibility(View.VISIBLE);
            } else {
                lock_img.setVisibility(View.GONE);
            }
        } else {
            lock_img.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(circleItem.getMr_content())) {
            content_tv.setText(circleItem.getMr_content());
        } else {
            content_tv.setText("");
        }


        // With no text, the content view collapses entirely instead of keeping an empty line.
        content_tv.setVisibility(TextUtils.isEmpty(circleItem.getMr_content()) ? View.GONE : View.VISIBLE);
    }
}
