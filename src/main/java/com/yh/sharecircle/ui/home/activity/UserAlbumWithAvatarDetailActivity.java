/*
 * Shows the detail of one album post with its author's avatar, text, media, likes and comments,
 * and lets the reader like, comment, reply, or delete their own post or comment. onCreate asks the
 * presenter for the post by the id passed in the Intent. The presenter answers through the
 * UserAlbumDetailView callbacks, which store the returned CircleModel in circleItem and redraw
 * everything through upDateView. Click handlers record which post, comment or reply target an
 * action is about (mrId, mcId, mcReplyuId, sendType, commentPosition) before calling the
 * presenter. The later callbacks read those same fields to update the list in place, so a
 * handler's state must be set before its presenter call.
 */
package com.yh.sharecircle.ui.home.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.mylibrary.utils.AppUtils;
import com.mylibrary.utils.ConvertUtils;
import com.mylibrary.utils.ImageLoadUtil;
import com.mylibrary.utils.TimeUtils;
import com.mylibrary.widget.loadingLayout.LoadingLayout;
import com.mylibrary.widget.recyclerviewDecoration.FullyGridLayoutManager;
import com.yh.sharecircle.R;
import com.yh.sharecircle.bigphoto.BigPhotoActivity;
import com.yh.sharecircle.model.ActionItem;
import com.yh.sharecircle.model.CircleModel;
import com.yh.sharecircle.model.CommentItem;
import com.yh.sharecircle.model.FavortItem;
import com.yh.sharecircle.model.PhotoInfo;
import com.yh.sharecircle.mvp.base.MvpActivity;
import com.yh.sharecircle.mvp.presenter.UserAlbumDetailPresenter;
import com.yh.sharecircle.mvp.view.UserAlbumDetailView;
import com.yh.sharecircle.popup.CommentDialog;
import com.yh.sharecircle.popup.SnsPopupWindow;
import com.yh.sharecircle.ui.home.adapter.UserAlbumDetailAvatarAdapter;
import com.yh.sharecircle.utils.CommonUtils;
import com.yh.sharecircle.utils.UserUtils;
import com.yh.sharecircle.widget.ExpandableTextView.ExpandableTextView;
import com.yh.sharecircle.widget.commentlistview.CommentDetailListView;
import com.yh.sharecircle.widget.multiimageview.MultiImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class UserAlbumWithAvatarDetailActivity extends MvpActivity<UserAlbumDetailPresenter> implements View.OnClickListener, UserAlbumDetailView {
    private TextView cancel_tv;

    private LinearLayout edit_body_ll;
    private EditText editText;
    private TextView send_tv;

    private LoadingLayout loading;

    public SnsPopupWindow snsPopupWindow;
    public TextView timeTv;
    public TextView address_tv;
    public TextView deleteBtn;
    public ImageView snsBtn;
    public LinearLayout digCommentBody;
    public LinearLayout praiseListView_root_ll;
    public LinearLayout commentList_root_ll;
    public ImageView headIv;
    public TextView nameTv;
    public ImageView lock_img;
    public ImageView sex_img;
    public View digLine;
    public ExpandableTextView contentTv1;
    public TextView urlTipTv;
    public LinearLayout urlBody;
    public ImageView urlImageIv;
    public TextView urlContentTv;
    private MultiImageView multiImageView;
    public ImageView video_img;
    public RelativeLayout video_rl;
    public RecyclerView praiseListView;
    /**
     * Backs the avatar grid's adapter. upDateView clears and refills this same list instance
     * rather than replacing it.
     */
    public List<FavortItem> favortItemList = new ArrayList<>();
    private UserAlbumDetailAvatarAdapter userAlbumDetailAvatarAdapter;
    public CommentDetailListView commentList;

    private CircleModel circleItem;

    /**
     * Post id. It is read from the Intent first and used for reload. Every like, comment or delete
     * handler overwrites it with circleItem's id before calling the presenter.
     */
    private String mrId;

    /**
     * Id of the comment being deleted. It is written just before deleteCommentTask.
     */
    private String mcId;

    /**
     * Index into circleItem's comment list that successDeleteComment removes. It is captured
     * together with mcId when a delete is confirmed.
     */
    private int commentPosition; //点击的位置
    private String mcText;
    /**
     * User id of the comment author being replied to. It is set to "" for a top-level comment and
     * to the author's id for a reply. Until a reply or the comment action sets it, it is null when
     * passed to doAddCommentTask.
     */
    private String mcReplyuId;

    /**
     * "2" marks a top-level comment and "3" a reply. getNewCommentData resets it to "2" after each
     * comment is added.
     */
    private String sendType = "2";
    private int floorPosition;

    @Override
    protected void setStatusBar() {
        super.setStatusBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The detail request in initData is issued before initView looks up the views. The
        // presenter callbacks write into loading and the detail views, so they rely on the answer
        // arriving after initView has finished.
        setContentView(R.layout.activity_user_album_detail_with_avatar);
        initData();
        initView();
    }

    @Override
    protected UserAlbumDetailPresenter createPresenter() {
        return new UserAlbumDetailPresenter(this);
    }

    private void initData() {
        // The extra may be absent, in which case mrId is null and the request is made with null.
        mrId = getIntent().getStringExtra(UserAlbumActivity.MR_ID);

        // The first load passes false as the second argument. The reload listener below passes
        // true for the same id.
        mvpPresenter.getAlbumDetailTask(mrId, false);
    }

    private void initView() {
        loading = findViewById(R.id.loading);

        loading.setOnReloadListener(new LoadingLayout.OnReloadListener() {

            @Override
            public void onReload(View v) {
                mvpPresenter.getAlbumDetailTask(mrId, true);
            }
        });

        cancel_tv = findViewById(R.id.cancel_tv);
        cancel_tv.setOnClickListener(this);

        edit_body_ll = findViewById(R.id.edit_body_ll);
        // The comment input bar is always shown on this screen. updateEditTextBodyVisible only
        // moves focus and the keyboard.
        edit_body_ll.setVisibility(View.VISIBLE);
        editText = findViewById(R.id.editText);
        send_tv = findViewById(R.id.send_tv);
        send_tv.setOnClickListener(this);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only restyles the send button. Text made only of spaces still shows the active
                // style, but the send handler trims it and rejects it as empty.
                if (s.length() > 0) {
                    send_tv.setBackground(getResources().getDrawable(R.drawable.comment_bg_yes));
                    send_tv.setTextColor(getResources().getColor(R.color.white));
                } else {
                    send_tv.setBackground(getResources().getDrawable(R.drawable.comment_bg_no));
                    send_tv.setTextColor(getResources().getColor(R.color.card_date));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        headIv = findViewById(R.id.headIv);
        nameTv = findViewById(R.id.nameTv);
        lock_img = findViewById(R.id.lock_img);
        sex_img = findViewById(R.id.sex_img);
        digLine = findViewById(R.id.lin_dig);
        contentTv1 = findViewById(R.id.contentTv1);
        urlTipTv = findViewById(R.id.urlTipTv);
        address_tv = findViewById(R.id.address_tv);
        timeTv = findViewById(R.id.timeTv);
        deleteBtn = findViewById(R.id.deleteBtn);
        snsBtn = findViewById(R.id.snsBtn);
        digCommentBody = findViewById(R.id.digCommentBody);
        praiseListView_root_ll = findViewById(R.id.praiseListView_root_ll);
        commentList_root_ll = findViewById(R.id.commentList_root_ll);

        snsPopupWindow = new SnsPopupWindow(this);


        urlBody = findViewById(R.id.urlBody);
        urlImageIv = findViewById(R.id.urlImageIv);
        urlContentTv = findViewById(R.id.urlContentTv);
        multiImageView = findViewById(R.id.multiImagView);
        video_img = findViewById(R.id.video_img);
        video_rl = findViewById(R.id.video_rl);

        praiseListView = findViewById(R.id.praiseListView);
        // Likers' avatars are laid out eight per row.
        FullyGridLayoutManager praiseListViewGridLayoutManager = new FullyGridLayoutManager(this, 8);
        praiseListView.setLayoutManager(praiseListViewGridLayoutManager);
        userAlbumDetailAvatarAdapter = new UserAlbumDetailAvatarAdapter(favortItemList);
        praiseListView.setAdapter(userAlbumDetailAvatarAdapter);

        // Nested scrolling is turned off so the avatar grid does not scroll on its own inside the
        // page.
        praiseListView.setNestedScrollingEnabled(false);

        praiseListView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, final int position) {
                // A tap on a liker's avatar opens LoginActivity when nobody is logged in. A
                // logged-in tap starts no navigation here.
                if (!TimeUtils.isFastDoubleClick()) {
                    favortItemList.get(position).getUser().getMu_id();
                    if (!UserUtils.isUserLogin()) {
                        intentTo(new Intent(UserAlbumWithAvatarDetailActivity.this, LoginActivity.class));
                    }
                }
            }
        });

        commentList = findViewById(R.id.commentList);
    }


    /**
     * 更新列表数据
     */

    public void upDateView(final CircleModel circleItem) {
        urlTipTv.setVisibility(View.GONE);
        switch (circleItem.getItemType()) {
            case 1:
            case 2:
                urlBody.setVisibility(View.GONE);
                multiImageView.setVisibility(View.VISIBLE);
                video_rl.setVisibility(View.GONE);
                final List<PhotoInfo> photos = circleItem.getImage();
                // A null or empty image list hides the image grid instead of leaving the previous
                // images visible.
                if (photos != null && photos.size() > 0) {
                    multiImageView.setVisibility(View.VISIBLE);
                    multiImageView.setList(photos);
                    multiImageView.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            if (!TimeUtils.isFastDoubleClick()) {
                                // The full list of URLs is rebuilt on each tap so BigPhotoActivity
                                // can page through all photos, starting at the tapped index.
                                ArrayList<String> url = new ArrayList<>();
                                for (int i = 0; i < photos.size(); i++) {
                                    url.add(photos.get(i).getMi_image());
                                }
                                Intent intent = new Intent(UserAlbumWithAvatarDetailActivity.this, BigPhotoActivity.class);
                                intent.putExtra("image_urls", url);
                                intent.putExtra("image_index", position);
                                intentTo(intent);
                            }
                        }
                    });
                }else{
                    multiImageView.setVisibility(View.GONE);
                }

                break;
            case 3:
                urlBody.setVisibility(View.GONE);
                multiImageView.setVisibility(View.GONE);
                video_rl.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) video_img.getLayoutParams();

                // Width and height are parsed strings divided as integers, so only a width smaller
                // than the height gives 0. For example, 720/1280 = 0 gives the 150x250 dp portrait
                // frame. Both 1280/1280 and 1920/1080 give 1, and 2000/900 gives 2, all taking the
                // 200x130 dp frame. A height of "0" throws ArithmeticException, and non-numeric
                // text throws NumberFormatException.
                if (Integer.valueOf(circleItem.getMr_width()) / Integer.valueOf(circleItem.getMr_height()) <= 1) {
                    if (Integer.valueOf(circleItem.getMr_width()) / Integer.valueOf(circleItem.getMr_height()) != 1) {
                        layoutParams.width = ConvertUtils.dp2px(UserAlbumWithAvatarDetailActivity.this, 150);
                        layoutParams.height = ConvertUtils.dp2px(UserAlbumWithAvatarDetailActivity.this, 250);
                    } else {
                        layoutParams.width = ConvertUtils.dp2px(UserAlbumWithAvatarDetailActivity.this, 200);
                        layoutParams.height = ConvertUtils.dp2px(UserAlbumWithAvatarDetailActivity.this, 130);
                    }

                } else {
                    layoutParams.width = ConvertUtils.dp2px(UserAlbumWithAvatarDetailActivity.this, 200);
                    layoutParams.height = ConvertUtils.dp2px(UserAlbumWithAvatarDetailActivity.this, 130);
                }

                video_img.setLayoutParams(layoutParams);
                // The cover and its click handler are set only when the post carries at least one
                // image. The first image serves as the video's cover.
                if (circleItem.getImage().size() != 0) {
                    ImageLoadUtil.loadImageView(circleItem.getImage().get(0).getMi_image(), video_img, R.color.gray_color_a);

                    video_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TimeUtils.isFastDoubleClick()) {
                                Intent intent = new Intent(UserAlbumWithAvatarDetailActivity.this, VideoPlayerActivity.class);
                                // VideoPlayerActivity gets the video URL and the same cover image
                                // URL.
                                intent.putExtra("VIDEO_URL", circleItem.getMr_video());
                                intent.putExtra("VIDEO_IMAGE_URL", circleItem.getImage().get(0).getMi_image());
                                startActivity(intent);
                            }
                        }
                    });
                }

                break;
            case 4:
                urlBody.setVisibility(View.VISIBLE);
                multiImageView.setVisibility(View.GONE);
                video_rl.setVisibility(View.GONE);
                ImageLoadUtil.loadImageView(circleItem.getMr_image(), urlImageIv, R.color.gray_color_a);
                urlContentTv.setText(circleItem.getMr_content());
                urlTipTv.setVisibility(View.VISIBLE);
                urlBody.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(circleItem.getMr_url())){
                            boolean isUrl = Pattern.matches("[a-zA-Z]+://[^\\s]*",circleItem.getMr_url());
                            if (isUrl){
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(circleItem.getMr_url()));
                                startActivity(intent);
                            }

                        }

                    }
                });
                break;
        }

        String name = circleItem.getUser().getMu_name();
        final String headImg = circleItem.getUser().getMu_avatar();
        String contentShow = circleItem.getMr_content();

        final List<FavortItem> favortDatas = circleItem.getZan_arr();
        final List<CommentItem> commentsDatas = circleItem.getComment();
        final boolean hasFavort = circleItem.hasFavort();
        final boolean hasComment = circleItem.hasComment();

        /**头像*/
        if (!TextUtils.isEmpty(headImg)) {
            // With an empty avatar URL no load is started, so the view keeps whatever image it
            // already showed.
            ImageLoadUtil.loadImageView(headImg, headIv, R.drawable.detail_avatar_secret);
        }

        headIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TimeUtils.isFastDoubleClick()) {
                    ArrayList<String> urls = new ArrayList<>();
                    // The avatar URL is added even when it is empty, so the big-photo screen can
                    // receive an empty entry.
                    urls.add(headImg);
                    Intent intent = new Intent(UserAlbumWithAvatarDetailActivity.this, BigPhotoActivity.class);
                    intent.putExtra("image_urls", urls);
                    intentTo(intent);
                }
            }
        });

        /**姓名*/
        if (!TextUtils.isEmpty(name)) {
            nameTv.setText(name);
        }

        /**性别*/

        if (!TextUtils.isEmpty(circleItem.getUser().getMu_sex())) {
            sex_img.setVisibility(View.VISIBLE);
            // "0" selects the male icon and "1" the female icon. Any other non-empty value keeps
            // the icon visible with its current image.
            if (circleItem.getUser().getMu_sex().equals("0")) {
                sex_img.setImageResource(R.drawable.icon_sex_man);
            } else if (circleItem.getUser().getMu_sex().equals("1")) {
                sex_img.setImageResource(R.drawable.icon_sex_woman);
            }
        } else {
            sex_img.setVisibility(View.GONE);
        }

        /**地址*/
        if (!TextUtils.isEmpty(circleItem.getMr_address())) {
            address_tv.setText(circleItem.getMr_address());
            address_tv.setVisibility(View.VISIBLE);
        } else {
            address_tv.setVisibility(View.GONE);
        }

        /**时间*/
        if (!TextUtils.isEmpty(circleItem.getMr_updated())) {
            timeTv.setText(circleItem.getMr_updated());
        }
        /**权限*/
        if (!TextUtils.isEmpty(circleItem.getMr_open())) {
            // Only an open value of "2" shows the lock icon. Any other value, or none, hides it.
            if (circleItem.getMr_open().equals("2")) {
                lock_img.setVisibility(View.VISIBLE);
            } else {
                lock_img.setVisibility(View.GONE);
            }
        } else {
            lock_img.setVisibility(View.GONE);
        }

        /**文本*/
        if (!TextUtils.isEmpty(contentShow)) {
            contentTv1.setText(contentShow);
        }

        // Empty content hides the text view. Non-empty content was already set just above.
        contentTv1.setVisibility(TextUtils.isEmpty(contentShow) ? View.GONE : View.VISIBLE);


        /**删除*/
        if (UserUtils.isUserLogin()) {
            // Delete is offered only to a logged-in user whose id equals the post author's id.
            if (UserUtils.getUserId().equals(circleItem.getMr_uId())) {
                deleteBtn.setVisibility(View.VISIBLE);
            } else {
                deleteBtn.setVisibility(View.GONE);
            }
        } else {
            deleteBtn.setVisibility(View.GONE);
        }
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The post id is stored before the confirmation dialog so the positive button
                // deletes this post. On success, successDeleteRelease closes the screen.
                UserAlbumWithAvatarDetailActivity.this.mrId = circleItem.getMr_id();

                new AlertDialog.Builder(UserAlbumWithAvatarDetailActivity.this)
                        .setTitle("温馨提示")
                        .setMessage("确定要删除该条动态吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mvpPresenter.deleteReleaseTask(mrId);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });


        // The whole likes-and-comments block is hidden when the post has neither.
        if (!hasFavort && !hasComment) {
            digCommentBody.setVisibility(View.GONE);
        } else {
            digCommentBody.setVisibility(View.VISIBLE);

            /**显示点赞列表*/
            if (hasFavort) {
                // The shared list is refilled in place and handed back to the adapter, so the grid
                // shows exactly the likers of this binding.
                favortItemList.clear();
                favortItemList.addAll(favortDatas);

                userAlbumDetailAvatarAdapter.setNewData(favortItemList);
                userAlbumDetailAvatarAdapter.notifyDataSetChanged();

                praiseListView.setVisibility(View.VISIBLE);
                praiseListView_root_ll.setVisibility(View.VISIBLE);
            } else {
                praiseListView.setVisibility(View.GONE);
                praiseListView_root_ll.setVisibility(View.GONE);
            }

            /**显示评论列表*/
            if (hasComment) {
                // Positions index commentsDatas, the list captured in this binding. If the comment
                // is the user's own, a dialog with a delete action opens. Otherwise the screen
                // switches to reply mode with sendType "3", the reply target's id and a reply
                // hint, and then raises the keyboard.
                commentList.setOnItemClickListener(new CommentDetailListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final int commentposition) {
                        if (!TimeUtils.isFastDoubleClick()) {
                            /**code==0 删除或复制*/
                            final CommentItem commentItem = commentsDatas.get(commentposition);
                            boolean isMyself = false;
                            if (UserUtils.isUserLogin()){
                                isMyself = UserUtils.getUserId().equals(commentItem.getUser().getMu_id());
                            }

                            if (isMyself) {
                                CommentDialog dialog = new CommentDialog(UserAlbumWithAvatarDetailActivity.this, commentItem, 0);
                                dialog.show();
                                dialog.setOnDeleteClickListener(new CommentDialog.OnDeleteClickListener() {
                                    @Override
                                    public void onClick() {
                                        UserAlbumWithAvatarDetailActivity.this.mcId = commentItem.getMc_id();
                                        // The position is saved with the comment id so
                                        // successDeleteComment can remove the same entry once the
                                        // server confirms.
                                        UserAlbumWithAvatarDetailActivity.this.commentPosition = commentposition;
                                        mvpPresenter.deleteCommentTask(UserAlbumWithAvatarDetailActivity.this.mcId);
                                    }
                                });
                            } else {
                               /*code==1    回复*/
                                UserAlbumWithAvatarDetailActivity.this.mrId = circleItem.getMr_id();
                                UserAlbumWithAvatarDetailActivity.this.mcReplyuId = commentItem.getUser().getMu_id();
                                sendType = "3";
                                UserAlbumWithAvatarDetailActivity.this.editText.setHint("回复" + commentItem.getUser().getMu_name() + ":");
                                updateEditTextBodyVisible(View.VISIBLE);
                            }
                        }
                    }
                });
                commentList.setOnItemLongClickListener(new CommentDetailListView.OnItemLongClickListener() {
                    @Override
                    public void onItemLongClick(final int commentposition) {
                        // A long press opens the same dialog in mode 0 for any comment, whoever
                        // wrote it. Its delete action follows the same path as a click on one's
                        // own comment.
                        final CommentItem commentItem = commentsDatas.get(commentposition);

                        /**code==0  删除或复制*/
                        CommentDialog dialog = new CommentDialog(UserAlbumWithAvatarDetailActivity.this, commentItem, 0);
                        dialog.show();
                        dialog.setOnDeleteClickListener(new CommentDialog.OnDeleteClickListener() {
                            @Override
                            public void onClick() {
                                UserAlbumWithAvatarDetailActivity.this.mcId = commentItem.getMc_id();
                                UserAlbumWithAvatarDetailActivity.this.commentPosition = commentposition;
                                mvpPresenter.deleteCommentTask(UserAlbumWithAvatarDetailActivity.this.mcId);
                            }
                        });

                    }
                });

                commentList.setDatas(commentsDatas,true);

                commentList.setVisibility(View.VISIBLE);
                commentList_root_ll.setVisibility(View.VISIBLE);
            } else {
                commentList.setVisibility(View.GONE);
                commentList_root_ll.setVisibility(View.GONE);
            }
        }

        /**处理点赞和评论间的分割线显示*/
        digLine.setVisibility(hasFavort && hasComment ? View.VISIBLE : View.GONE);


        /**设置属性为赞或取消*/
        final SnsPopupWindow mSnsPopupWindow = snsPopupWindow;
        String favortId = null;

        // With no user id, favortId stays empty. Otherwise it is the current user's like on this
        // post. A non-empty id means the user has already liked it, so the first popup action is
        // titled "取消" instead of "赞".
        if (TextUtils.isEmpty(UserUtils.getUserId())) {
            favortId = "";
        } else {
            favortId = circleItem.getCurUserFavortId(UserUtils.getUserId());
        }

        if (!TextUtils.isEmpty(favortId)) {
            mSnsPopupWindow.getmActionItems().get(0).mTitle = "取消";
        } else {
            mSnsPopupWindow.getmActionItems().get(0).mTitle = "赞";
        }
        mSnsPopupWindow.update();


        // A new listener is installed on each binding so it carries the current model and
        // favortId. Its tap throttle therefore starts fresh after each redraw.
        mSnsPopupWindow.setmItemClickListener(new PopupItemClickListener(0, circleItem, favortId));

        snsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TimeUtils.isFastDoubleClick()) {
                    mSnsPopupWindow.showPopupWindow(v);
                }
            }
        });
    }

    /**
     * 显示或隐藏编辑框
     */
    public void updateEditTextBodyVisible(int visibility) {
        // Only VISIBLE and GONE have an effect. VISIBLE focuses the input and shows the keyboard,
        // and GONE hides the keyboard. Any other value does nothing.
        if (View.VISIBLE == visibility) {
            editText.requestFocus();
            CommonUtils.showSoftInput(editText.getContext(), editText);
        } else if (View.GONE == visibility) {
            CommonUtils.hideSoftInput(editText.getContext(), editText);
        }
    }

    /**
     * Handles the two actions of the popup. Position 0 likes or unlikes, and position 1 starts a
     * top-level comment on the post held in mCircleModel.
     */
    private class PopupItemClickListener implements SnsPopupWindow.OnItemClickListener {
        /**
         * Time of the last accepted like tap, used for a 700 ms throttle. For example, taps at
         * 1000 ms and 1500 ms accept only the first one, while a tap at 1800 ms is accepted.
         */
        private long mLasttime = 0;


        private String mFavorId;
        private int mCirclePosition;

        private CircleModel mCircleModel;

        public PopupItemClickListener(int circlePosition, CircleModel circleModel, String favorId) {
            this.mFavorId = favorId;
            this.mCirclePosition = circlePosition;
            this.mCircleModel = circleModel;
        }

        @Override
        public void onItemClick(ActionItem actionitem, int position) {
            switch (position) {
                case 0: /* 赞 */
                    if (System.currentTimeMillis() - mLasttime < 700) {
                        return;
                    }

                    mLasttime = System.currentTimeMillis();

                    // The branch is chosen by the title set in upDateView. Both branches store the
                    // post id and, when the user is logged in, send the same doFavortTask request.
                    // The refreshed post comes back through getNewFavortData.
                    if ("赞".equals(actionitem.mTitle.toString())) {
                        /**点赞*/
                        UserAlbumWithAvatarDetailActivity.this.mrId = mCircleModel.getMr_id();
                        if (!UserUtils.isUserLogin()) {
                            intentTo(new Intent(UserAlbumWithAvatarDetailActivity.this, LoginActivity.class));
                        } else {
                            mvpPresenter.doFavortTask(UserAlbumWithAvatarDetailActivity.this.mrId);
                        }

                    } else {
                        /**取消点赞*/
                        UserAlbumWithAvatarDetailActivity.this.mrId = mCircleModel.getMr_id();

                        if (!UserUtils.isUserLogin()) {
                            intentTo(new Intent(UserAlbumWithAvatarDetailActivity.this, LoginActivity.class));
                        }else{
                            mvpPresenter.doFavortTask(UserAlbumWithAvatarDetailActivity.this.mrId);
                        }
                    }
                    break;
                case 1: /*评论*/
                    // Resets reply state so the next send is a top-level comment: an empty reply
                    // target, sendType "2" and the default hint.
                    UserAlbumWithAvatarDetailActivity.this.mrId = mCircleModel.getMr_id();
                    UserAlbumWithAvatarDetailActivity.this.mcReplyuId = "";
                    sendType = "2";
                    UserAlbumWithAvatarDetailActivity.this.editText.setHint("说点什么...(禁止留言联系方式，请发送私信)");
                    updateEditTextBodyVisible(View.VISIBLE);

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_tv:
                closeActivity();
                break;
            // Send uses whatever mrId and mcReplyuId the last popup or comment click left behind.
            // Text is trimmed first, so "   " counts as empty and only shows a toast. A logged-out
            // user is sent to LoginActivity and the text stays in the field.
            case R.id.send_tv:
                if (!TimeUtils.isFastDoubleClick()) {
                    String content = editText.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        Toast.makeText(AppUtils.getAppContext(), "评论内容不能为空...", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (!UserUtils.isUserLogin()) {
                        intentTo(new Intent(UserAlbumWithAvatarDetailActivity.this, LoginActivity.class));
                    } else {
                        mcText = editText.getText().toString().trim();
                        mvpPresenter.doAddCommentTask(mrId, mcText, mcReplyuId);
                        CommonUtils.hideSoftInput(editText.getContext(), editText);
                    }
                }
                break;

        }
    }

    @Override
    public void showLoading() {
        // showLoading, setSuccessView and setErrorView each switch the loading layout to its own
        // status value, and the reload listener is attached to that same layout.
        loading.setStatus(4);
    }

    @Override
    public void setSuccessView(CircleModel tempCircleModel) {
        loading.setStatus(0);
        // The model is stored before binding. getNewCommentData and successDeleteComment later
        // modify this same object's comment list.
        circleItem = tempCircleModel;
        upDateView(tempCircleModel);
    }

    @Override
    public void setErrorView() {
        loading.setStatus(2);
    }

    @Override
    public void getNewFavortData(CircleModel tempModel) {
        // After a like or an unlike, the whole screen is redrawn from the model the presenter
        // returns. This also recomputes the popup title and favortId.
        circleItem = tempModel;
        upDateView(tempModel);
    }

    @Override
    public void getNewCommentData(CommentItem tempModel) {
        // New comments and replies alike are appended to the end of the current list, since both
        // sendType branches add the same way. Afterwards the input is cleared and reply state is
        // reset to a top-level comment.
        List<CommentItem> newCommentDatas = circleItem.getComment();

        if(sendType.equals("2")){
            newCommentDatas.add(newCommentDatas.size(), tempModel);
        }else if(sendType.equals("3")){
            newCommentDatas.add(newCommentDatas.size(), tempModel);
        }


        circleItem.setComment(newCommentDatas);
        upDateView(circleItem);
        editText.setText("");
        editText.setHint("说点什么...(禁止留言联系方式，请发送私信)");
        mcReplyuId = "";
        sendType = "2";
        mcText = "";
    }

    @Override
    public void successDeleteRelease() {
        // Once the post is deleted there is nothing left to show, so the screen closes.
        closeActivity();
    }

    @Override
    public void successDeleteComment() {
        // Removes the entry at the position saved when the delete was confirmed, then redraws.
        // This relies on the list still being the one that position was taken from.
        List<CommentItem> commentList = circleItem.getComment();
        commentList.remove(commentPosition);
        circleItem.setComment(commentList);
        upDateView(circleItem);
    }
}
