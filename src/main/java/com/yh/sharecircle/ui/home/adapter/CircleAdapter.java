/*
 * Binds each post in the circle feed to one of four row layouts (text, image, video or link) and
 * wires every tap on a row to an action. convert first looks up the views shared by all layouts
 * and fills in the type-specific part. It then fills the author, time, text, like list and comment
 * list from the CircleModel. Likes, comments, replies and deletes are not handled here: they are
 * forwarded to the EditTextDo callback with the post id, the row position and a string type code.
 * Per-row UI state lives in two places: the expand flags on each CircleModel and the shared
 * collapse map for the text body.
 */
package com.yh.sharecircle.ui.home.adapter;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mylibrary.utils.AppUtils;
import com.mylibrary.utils.ConvertUtils;
import com.mylibrary.utils.ImageLoadUtil;
import com.mylibrary.utils.TimeUtils;
import com.yh.sharecircle.R;
import com.yh.sharecircle.bigphoto.BigPhotoActivity;
import com.yh.sharecircle.model.ActionItem;
import com.yh.sharecircle.model.CircleModel;
import com.yh.sharecircle.model.CommentItem;
import com.yh.sharecircle.model.FavortItem;
import com.yh.sharecircle.model.PhotoInfo;
import com.yh.sharecircle.myinterface.EditTextDo;
import com.yh.sharecircle.popup.CommentDialog;
import com.yh.sharecircle.popup.SnsPopupWindow;
import com.yh.sharecircle.ui.home.activity.LoginActivity;
import com.yh.sharecircle.ui.home.activity.MainActivity;
import com.yh.sharecircle.ui.home.activity.UserInfoActivity;
import com.yh.sharecircle.ui.home.activity.VideoPlayerActivity;
import com.yh.sharecircle.utils.UserUtils;
import com.yh.sharecircle.widget.ExpandableTextView.ExpandableTextView;
import com.yh.sharecircle.widget.PraiseListView;
import com.yh.sharecircle.widget.commentlistview.CommentDetailListView;
import com.yh.sharecircle.widget.multiimageview.MultiImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Multi-type adapter whose public view fields are reassigned on every convert call, so between
 * binds they point at the views of the row bound most recently, not at any particular row.
 */
public class CircleAdapter extends BaseMultiItemQuickAdapter<CircleModel, BaseViewHolder> {
    public ImageView headIv,sex_img,lock_img,snsBtn;
    public TextView nameTv,deleteBtn, timeTv,urlTipTv,urlContentTv,address_tv;
    public ExpandableTextView contentTv1;
    private MultiImageView multiImageView;
    private TextView comment_more_tv,praise_more_tv;
    public ImageView video_img;
    public CommentDetailListView commentList;
    public LinearLayout urlBody;
    public View digLine;
    public LinearLayout digCommentBody;
    public PraiseListView praiseListView;
    public ImageView urlImageIv;
    public SnsPopupWindow snsPopupWindow;

    /**
     * Receives every like, comment, reply and delete request produced by the rows; it is supplied
     * by the caller and used from click listeners long after convert returns.
     */
    private EditTextDo editTextDo;
    // 存储每个item文字的展开/收起状态
    private final SparseBooleanArray mCollapsedStatus;
    /**
     * Registers the view type to layout mapping; each CircleModel must report an item type of 1 to
     * 4, otherwise the base adapter has no layout for it.
     */
    public CircleAdapter(@Nullable List<CircleModel> data,EditTextDo
            editTextDo) {
        super(data);
        addItemType(4, R.layout.circle_item_type_url);
        addItemType(1, R.layout.circle_item_type_text);
        addItemType(2, R.layout.circle_item_type_image);
        addItemType(3, R.layout.circle_item_type_video);
        this.editTextDo = editTextDo;
        // 存储item的状态的，防止在list滑动的时候，原先的状态改变
        mCollapsedStatus = new SparseBooleanArray();
    }

    /**
     * Runs for every row that scrolls into view, so everything set here must be reset for recycled
     * views, which is why each optional view gets an explicit VISIBLE or GONE in both branches.
     */
    @Override
    protected void convert(BaseViewHolder helper, final CircleModel circleItem) {
        headIv = helper.getView(R.id.headIv);
        sex_img = helper.getView(R.id.sex_img);
        lock_img = helper.getView(R.id.lock_img);
        nameTv =  helper.getView(R.id.nameTv);
        digLine =  helper.getView(R.id.lin_dig);
        contentTv1 =  helper.getView(R.id.contentTv1);
        urlTipTv =  helper.getView(R.id.urlTipTv);
        address_tv =  helper.getView(R.id.address_tv);
        timeTv =  helper.getView(R.id.timeTv);
        deleteBtn =  helper.getView(R.id.deleteBtn);
        snsBtn =  helper.getView(R.id.snsBtn);
        praiseListView =  helper.getView(R.id.praiseListView);
        digCommentBody = helper.getView(R.id.digCommentBody);
        commentList =  helper.getView(R.id.commentList);
        comment_more_tv = helper.getView(R.id.comment_more_tv);
        praise_more_tv = helper.getView(R.id.praise_more_tv);
        // A fresh popup is created per bind; its title and listener are configured further down
        // for this row's post.
        snsPopupWindow = new SnsPopupWindow(mContext);
        // Hidden by default so that only the link branch below turns the tip on.
        urlTipTv.setVisibility(View.GONE);
        try {
            // Type 1 (plain text) has no case because it needs only the shared views filled in
            // below.
            switch (helper.getItemViewType()) {
                case 2://图片
                    multiImageView = helper.getView(R.id.multiImagView);
                    final List<PhotoInfo> photos = circleItem.getImage();
                    if(photos != null && photos.size() > 0){
                        multiImageView.setVisibility(View.VISIBLE);
                        multiImageView.setList(photos);
                        multiImageView.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // The full list of photo URLs is sent with the tapped index, so
                                // the big photo screen opens on the tapped photo and can page
                                // through the rest.
                                if (!TimeUtils.isFastDoubleClick()) {
                                    ArrayList<String> url = new ArrayList<String>();
                                    for (int i = 0;i < photos.size();i++) {
                                        url.add(photos.get(i).getMi_image());
                                    }
                                    Intent bigPhotoIntent = new Intent(mContext, BigPhotoActivity.class);
                                    bigPhotoIntent.putExtra("image_urls", url);
                                    bigPhotoIntent.putExtra("image_index", position);
                                    ((MainActivity)mContext).intentTo(bigPhotoIntent);
                                }
                            }
                        });
                    }else{
                        multiImageView.setVisibility(View.GONE);
                    }
                    break;
                case 3://视频
                    video_img =  helper.getView(R.id.video_img);
                    RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) video_img.getLayoutParams();
                    int imgWidth = Integer.valueOf(circleItem.getMr_width());
                    int imgHeight = Integer.valueOf(circleItem.getMr_height());
                    // Integer division: the quotient is 0 only when width is less than height,
                    // which selects the tall 150x250 dp frame. For example 720/1280 gives 0 (tall
                    // frame), while 1280/720 gives 1 and 720/720 gives 1 (wide 200x130 dp frame).
                    // A height of "0" or a non-numeric size throws, and the catch below reports
                    // the post.
                    if((imgWidth/imgHeight) <= 1 && (imgWidth/imgHeight) != 1){
                        layoutParams.width = ConvertUtils.dp2px(mContext,150);
                        layoutParams.height = ConvertUtils.dp2px(mContext,250);
                    }else{
                        layoutParams.width = ConvertUtils.dp2px(mContext,200);
                        layoutParams.height = ConvertUtils.dp2px(mContext,130);
                    }
                    video_img.setLayoutParams(layoutParams);    //对应的修改Image的布局基本属性

                    // Only the first photo is used, both as the cover and as the poster image
                    // passed to the player.
                    if(circleItem.getImage().size() != 0){
                        ImageLoadUtil.loadImageView(circleItem.getImage().get(0).getMi_image(), video_img,R.color.gray_color_a);
                        video_img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!TimeUtils.isFastDoubleClick()) {
                                    Intent intent = new Intent(mContext,VideoPlayerActivity.class);
                                    intent.putExtra("VIDEO_URL",circleItem.getMr_video());
                                    intent.putExtra("VIDEO_IMAGE_URL",circleItem.getImage().get(0).getMi_image());
                                    mContext.startActivity(intent);
                                }
                            }
                        });
                    }
                    break;
                case 4://连接
                    urlBody =(LinearLayout) helper.getView(R.id.urlBody);
                    urlImageIv =helper.getView(R.id.urlImageIv);
                    urlContentTv =helper.getView(R.id.urlContentTv);
                    ImageLoadUtil.loadImageView(circleItem.getMr_image(), urlImageIv,R.color.gray_color_a);
                    urlContentTv.setText(circleItem.getMr_content());
                    urlBody.setVisibility(View.VISIBLE);
                    urlTipTv.setVisibility(View.VISIBLE);
                    urlBody.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TimeUtils.isFastDoubleClick()) {
                                String pattern = "[a-zA-z]+://[^\\s]*";
                                // Pattern.matches needs the whole URL to match a scheme, "://" and
                                // no whitespace; an empty or non-matching URL makes the tap do
                                // nothing.
                                if(!TextUtils.isEmpty(circleItem.getMr_url()) && Pattern.matches(pattern, circleItem.getMr_url())){
                                    // An implicit VIEW intent lets whatever app handles the URL
                                    // open it.
                                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(circleItem.getMr_url()));
                                    mContext.startActivity(intent);
                                }
                            }
                        }
                    });
                    break;
            }
            /**
             * 设置数据
             */
            String headImg = circleItem.getUser().getMu_avatar();
            String content = circleItem.getMr_content();
            boolean isLiked = circleItem.hasFavort();
            boolean isCommented = circleItem.hasComment();


            if(!TextUtils.isEmpty(headImg)){
                ImageLoadUtil.loadImageView(headImg, headIv,R.drawable.detail_avatar_secret);
            }else{
                headIv.setImageResource(R.drawable.detail_avatar_secret);
            }
            headIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TimeUtils.isFastDoubleClick()) {
                        //点击头像
                        if (UserUtils.isUserLogin()) {
                            Intent userInfoIntent = new Intent(mContext,UserInfoActivity.class);
                            // The target profile is the post's author id, not the viewer's;
                            // viewers who are not logged in are sent to the login screen instead.
                            userInfoIntent.putExtra(UserInfoActivity.USER_ID,circleItem.getMr_uId());
                            ((MainActivity)mContext).intentTo(userInfoIntent);
                        }else{
                            ((MainActivity)mContext).intentTo(new Intent(mContext,LoginActivity.class));
                        }
                    }
                }
            });
            if(!TextUtils.isEmpty(circleItem.getUser().getMu_sex())){
                sex_img.setVisibility(View.VISIBLE);
                // Only "0" and "1" set an icon; any other non-empty value shows the image view
                // with whatever drawable it already held.
                if(circleItem.getUser().getMu_sex().equals("0")){
                    sex_img.setImageResource(R.drawable.icon_sex_man);
                }else if(circleItem.getUser().getMu_sex().equals("1")){
                    sex_img.setImageResource(R.drawable.icon_sex_woman);
                }
            }else{
                sex_img.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(circleItem.getMr_address())){
                address_tv.setText(circleItem.getMr_address());
                address_tv.setVisibility(View.VISIBLE);
            }else{
                address_tv.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(circleItem.getUser().getMu_name())){
                nameTv.setText(circleItem.getUser().getMu_name());
            }else{
                nameTv.setText("");
            }
            if(!TextUtils.isEmpty(circleItem.getMr_created())){
                // mr_created is read as seconds since the epoch and multiplied by 1000 because
                // Date takes milliseconds, e.g. "1500000000" becomes 1500000000000 ms.
                timeTv.setText(com.yh.sharecircle.utils.TimeUtils.getFriendlyTime(new Date(Long.parseLong(circleItem.getMr_created())*1000)));
                timeTv.setVisibility(View.VISIBLE);
            }else{
                timeTv.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(circleItem.getMr_open())){
                // Only the value "2" shows the lock icon; an empty or any other value hides it.
                if(circleItem.getMr_open().equals("2")){
                    lock_img.setVisibility(View.VISIBLE);
                }else{
                    lock_img.setVisibility(View.GONE);
                }
            }else{
                lock_img.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(content)){
                // The adapter position is the key into the shared collapse map, so a row's
                // expanded or collapsed state follows its position across recycling.
                contentTv1.setText(content, mCollapsedStatus, helper.getAdapterPosition());
            }
            contentTv1.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            // The delete button is shown only when the logged-in user wrote the post; the listener
            // is still attached in both cases.
            if (UserUtils.isUserLogin() && UserUtils.getUserId().equals(circleItem.getMr_uId())) {
                deleteBtn.setVisibility(View.VISIBLE);
            } else {
                deleteBtn.setVisibility(View.GONE);
            }
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //删除
                    editTextDo.deleteFloor(circleItem.getMr_id(), helper.getAdapterPosition(), helper.getAdapterPosition(), "1");
                }
            });


            /**
             * 点击事件
             */
            if (isLiked || isCommented) {
                /**处理点赞列表*/
                if (isLiked) {
                    // Taps on a liker only do something for users who are not logged in, who are
                    // sent to login.
                    praiseListView.setOnItemClickListener(new PraiseListView.OnItemClickListener() {
                        @Override
                        public void onClick(int position) {
                            String userId = circleItem.getZan_arr().get(position).getUser().getMu_id();

                            if (!TimeUtils.isFastDoubleClick()) {
                                if(!UserUtils.isUserLogin()){
                                    //未登录
                                    ((MainActivity)mContext).intentTo(new Intent(mContext,LoginActivity.class));
                                }
                            }
                        }
                    });
                    // The toggle appears only above 20 likes. For example, with 25 likes and
                    // praiseExpand false the list is drawn with the flag false and labelled "更多";
                    // with 10 likes the toggle is hidden and the list is drawn with true.
                    if (circleItem.getZan_arr().size() > 20) {
                        praise_more_tv.setVisibility(View.VISIBLE);
                    }else{
                        praise_more_tv.setVisibility(View.GONE);
                    }
                    if (circleItem.getZan_arr().size() > 20 && !circleItem.isPraiseExpand()) {
                        praiseListView.setDatas(circleItem.getZan_arr(), false);
                        praise_more_tv.setText("更多");
                    }else{
                        praiseListView.setDatas(circleItem.getZan_arr(), true);
                        praise_more_tv.setText("收起");

                    }

                    praise_more_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!TimeUtils.isFastDoubleClick()) {
                                // The flag lives on the model, not the view, so a rebind redraws
                                // the row from it; notifyDataSetChanged rebinds every row, which
                                // refreshes this row through its own views even though the
                                // praiseListView field may point at another row by then.
                                if(circleItem.isPraiseExpand()){
                                    circleItem.setPraiseExpand(false);
                                    praiseListView.setDatas(circleItem.getZan_arr(), false);
                                    notifyDataSetChanged();
                                }else{
                                    circleItem.setPraiseExpand(true);
                                    praiseListView.setDatas(circleItem.getZan_arr(), true);
                                    notifyDataSetChanged();

                                }
                            }
                        }
                    });
                    praiseListView.setVisibility(View.VISIBLE);
                } else {
                    praiseListView.setVisibility(View.GONE);
                    praise_more_tv.setVisibility(View.GONE);
                }
                /**处理评论列表*/
                if (isCommented) {
                    commentList.setOnItemClickListener(new CommentDetailListView.OnItemClickListener() {
                        @Override
                        public void onItemClick(final int commentPosition) {
                            // Tapping your own comment opens the delete dialog; tapping anyone
                            // else's focuses the input and starts a reply to that commenter with
                            // code "3".
                            if (!TimeUtils.isFastDoubleClick()) {
                                CommentItem commentItem = circleItem.getComment().get(commentPosition);
                                if (UserUtils.isUserLogin() && UserUtils.getUserId().equals(commentItem.getUser().getMu_id())) {
                                    final CommentDialog dialog = new CommentDialog(mContext, commentItem, helper.getAdapterPosition());
                                    dialog.show();
                                    dialog.setOnDeleteClickListener(new CommentDialog.OnDeleteClickListener() {
                                        @Override
                                        public void onClick() {
                                            // The layout position is read when delete is pressed,
                                            // so it reflects where the row sits at that moment.
                                            editTextDo.deleteFloor(commentItem.getMc_id(), helper.getLayoutPosition(), commentPosition, "2");
                                        }
                                    });
                                } else {
                                    editTextDo.getFocus();
                                    editTextDo.replyFloor(circleItem.getMr_id(), commentItem.getUser().getMu_id(), commentItem.getUser().getMu_name(), helper.getLayoutPosition(), "3");
                                }
                            }
                        }
                    });
                    // A long press opens the same dialog for any comment, whoever wrote it.
                    commentList.setOnItemLongClickListener(new CommentDetailListView.OnItemLongClickListener() {
                        @Override
                        public void onItemLongClick(final int commentPosition) {
                            CommentItem commentItem = circleItem.getComment().get(commentPosition);
                            final CommentDialog dialog = new CommentDialog(mContext, commentItem, helper.getAdapterPosition());
                            dialog.show();
                            dialog.setOnDeleteClickListener(new CommentDialog.OnDeleteClickListener() {
                                @Override
                                public void onClick() {
                                    editTextDo.deleteFloor(commentItem.getMc_id(), helper.getLayoutPosition(), commentPosition, "2");
                                }
                            });

                        }
                    });

                    // Same pattern as the likes but with a threshold of 15: above it the list
                    // starts collapsed with the label "显示评论" until commentExpand is set.
                    if (circleItem.getComment().size() > 15) {
                        comment_more_tv.setVisibility(View.VISIBLE);
                    }else{
                        comment_more_tv.setVisibility(View.GONE);
                    }
                    if (circleItem.getComment().size() > 15 && !circleItem.isCommentExpand()) {
                        commentList.setDatas(circleItem.getComment(), false);
                        comment_more_tv.setText("显示评论");
                    }else{
                        commentList.setDatas(circleItem.getComment(), true);
                        comment_more_tv.setText("收起评论");

                    }

                    comment_more_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(circleItem.isCommentExpand()){
                                circleItem.setCommentExpand(false);
                                commentList.setDatas(circleItem.getComment(), false);
                                notifyDataSetChanged();
                            }else{
                                circleItem.setCommentExpand(true);
                                commentList.setDatas(circleItem.getComment(), true);
                                notifyDataSetChanged();
                            }
                        }
                    });
                    commentList.setVisibility(View.VISIBLE);
                } else {
                    comment_more_tv.setVisibility(View.GONE);
                    commentList.setVisibility(View.GONE);
                }
                // The container that wraps likes and comments is shown if either list has content.
                digCommentBody.setVisibility(View.VISIBLE);
            } else {
                digCommentBody.setVisibility(View.GONE);
            }
            // The divider between likes and comments appears only when both are shown.
            digLine.setVisibility(isLiked && isCommented ? View.VISIBLE : View.GONE);
            // A final local copy is taken so that the click listener keeps this bind's popup even
            // after the field is overwritten by the next row.
            final SnsPopupWindow mSnsPopupWindow = snsPopupWindow;
            // An empty id means that no user is logged in or that the current user has not liked
            // the post; either way the first popup action reads "赞".
            final String curUserFavortId=(TextUtils.isEmpty(UserUtils.getUserId()))?"":circleItem.getCurUserFavortId(UserUtils.getUserId());
            if (!TextUtils.isEmpty(curUserFavortId)) {
                // The title written here is what PopupItemClickListener later compares to decide
                // between adding and cancelling a like.
                mSnsPopupWindow.getmActionItems().get(0).mTitle = "取消";
            } else {
                mSnsPopupWindow.getmActionItems().get(0).mTitle = "赞";
            }
            mSnsPopupWindow.update();
            // The position captured here is the position at bind time and is sent with every
            // action from this popup.
            mSnsPopupWindow.setmItemClickListener(new PopupItemClickListener(helper.getAdapterPosition(),circleItem,curUserFavortId));
            snsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TimeUtils.isFastDoubleClick()) {
                        mSnsPopupWindow.showPopupWindow(v);
                    }
                }
            });
        }catch (Exception e){
            if(circleItem != null){
                Toast.makeText(AppUtils.getAppContext(), circleItem.getMr_id() +"动态数据异常",  Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 弹窗内item点击监听
     */
    private class PopupItemClickListener implements SnsPopupWindow.OnItemClickListener {
        /**
         * Tap time for this listener only; a new listener is made on every bind, so the 700 ms
         * window restarts whenever the row is rebound.
         */
        private long mLasttime = 0;
        private String mFavorId;
        private int mCirclePosition;
        private CircleModel mCircleModel;

        public PopupItemClickListener(int circlePosition, CircleModel circleModel, String favorId) {
            mFavorId = favorId;
            mCirclePosition = circlePosition;
            mCircleModel = circleModel;
        }

        @Override
        public void onItemClick(ActionItem actionitem, int position) {
            // Position 0 is the like or unlike action and position 1 is the comment action; any
            // other index is ignored.
            switch (position) {
                case 0://赞/取消赞
                    // A second tap on like within 700 ms of the previous one is dropped, e.g. taps
                    // at 1000 ms and 1500 ms send only one request.
                    if(System.currentTimeMillis()-mLasttime < 700){
                        return;
                    }
                    mLasttime = System.currentTimeMillis();
                    // "赞" sends code "1" to add a like; any other title, such as "取消", sends "2"
                    // to remove it.
                    if("赞".equals(actionitem.mTitle.toString())){
                        //添加赞
                        editTextDo.praiseFloor(mCircleModel.getMr_id(), mCirclePosition,"1");
                    }else{
                        //取消赞
                        editTextDo.praiseFloor(mCircleModel.getMr_id(), mCirclePosition,"2");

                    }
                    break;
                case 1://评论
                    editTextDo.getFocus();
                    // Empty reply id and name together with code "2" mean a comment on the post
                    // itself, as opposed to code "3" for a reply to a comment.
                    editTextDo.replyFloor(mCircleModel.getMr_id(),"","",mCirclePosition,"2");
                    break;
                default:
                    break;
            }
        }
    }
}
