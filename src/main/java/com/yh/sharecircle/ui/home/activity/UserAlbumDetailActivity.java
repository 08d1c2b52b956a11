/*
 * Shows one album post (images, a video or a link) with its likes and comments, fetched through
 * UserAlbumDetailPresenter using the post id passed in the launching intent. The view callbacks
 * near the end either replace circleItem or edit its comment list, then call upDateView, which
 * redraws the post and rebinds its click listeners. Fields such as mrId, mcReplyuId, sendType,
 * mcId and commentPosition record what the user last chose, so a later send or delete callback
 * knows which post, comment or row it refers to. The input bar at the bottom sends a comment or
 * reply using that state, and a successful send resets it.
 */
package com.yh.sharecircle.ui.home.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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

import com.mylibrary.utils.AppUtils;
import com.mylibrary.utils.ConvertUtils;
import com.mylibrary.utils.ImageLoadUtil;
import com.mylibrary.utils.TimeUtils;
import com.mylibrary.widget.loadingLayout.LoadingLayout;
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
import com.yh.sharecircle.utils.CommonUtils;
import com.yh.sharecircle.utils.UserUtils;
import com.yh.sharecircle.widget.ExpandableTextView.ExpandableTextView;
import com.yh.sharecircle.widget.PraiseListView;
import com.yh.sharecircle.widget.commentlistview.CommentDetailListView;
import com.yh.sharecircle.widget.multiimageview.MultiImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class UserAlbumDetailActivity extends MvpActivity<UserAlbumDetailPresenter> implements View.OnClickListener, UserAlbumDetailView {
    /**
     * Latest post model. The comment callbacks read and modify its list in place, so it must be
     * set by setSuccessView before any comment can be added or removed.
     */
    private CircleModel circleItem;

    public LinearLayout digCommentBody;
    public ImageView snsBtn;
    public SnsPopupWindow snsPopupWindow;
    public ImageView headIv;
    public TextView nameTv;
    public ImageView lock_img;
    public ImageView sex_img;
    public ExpandableTextView contentTv1;
    public TextView address_tv;
    public TextView timeTv;
    public TextView urlTipTv;
    public TextView deleteBtn;
    public View digLine;
    public PraiseListView praiseListView;
    public CommentDetailListView commentList;
    public LinearLayout urlBody;
    public ImageView urlImageIv;
    public TextView urlContentTv;
    private LinearLayout edit_body_ll;
    private TextView cancel_tv;
    private TextView send_tv;
    private EditText editText;
    public RelativeLayout video_rl;
    public ImageView video_img;
    private MultiImageView multiImageView;

    private LoadingLayout loading;

    /**
     * Trimmed text of the last comment sent. It is cleared once the new comment comes back.
     */
    private String mcText;//回复评论传
    /**
     * Post id. It starts as the intent extra and is reassigned from circleItem before every like,
     * comment and delete request.
     */
    private String mrId;
    private String mcId;
    /**
     * Row in circleItem's comment list picked for deletion. successDeleteComment removes this
     * index when the server confirms.
     */
    private int commentPosition;
    /**
     * "2" means a new comment on the post and "3" means a reply to a comment. Tapping another
     * user's comment sets "3", and the popup's comment action or a successful send sets it back to
     * "2".
     */
    private String sendType = "2";
    /**
     * User id of the comment author being replied to. It is null until a comment action or reply
     * sets it, and empty after a send or after the popup's comment action.
     */
    private String mcReplyuId;
    private int floorPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_album_detail);
        // initData starts the remote fetch with the intent id. initView then binds the views that
        // the result callbacks will fill.
        initData();
        initView();
    }


    @Override
    protected UserAlbumDetailPresenter createPresenter() {
        return new UserAlbumDetailPresenter(this);
    }


    private void initData() {
        mrId = getIntent().getStringExtra(UserAlbumActivity.MR_ID);
        // The false flag is passed on the first load. The reload listener passes true for the same
        // id.
        mvpPresenter.getAlbumDetailTask(mrId, false);
    }

    private void initView() {
        loading = (LoadingLayout) findViewById(R.id.loading);
        loading.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View v) {
                mvpPresenter.getAlbumDetailTask(mrId, true);
            }
        });
        cancel_tv = (TextView) findViewById(R.id.cancel_tv);
        cancel_tv.setOnClickListener(this);
        edit_body_ll = (LinearLayout) findViewById(R.id.edit_body_ll);
        // The input bar is shown from the start. updateEditTextBodyVisible later changes only
        // focus and the keyboard, never this visibility.
        edit_body_ll.setVisibility(View.VISIBLE);
        editText = (EditText) findViewById(R.id.editText);
        send_tv = (TextView) findViewById(R.id.send_tv);
        send_tv.setOnClickListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button looks enabled only while the field holds text. The click handler
                // still rejects input that is only whitespace.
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

        headIv = (ImageView) findViewById(R.id.headIv);
        nameTv = (TextView) findViewById(R.id.nameTv);
        lock_img = (ImageView) findViewById(R.id.lock_img);
        sex_img = (ImageView) findViewById(R.id.sex_img);
        digLine = findViewById(R.id.lin_dig);
        contentTv1 = (ExpandableTextView) findViewById(R.id.contentTv1);
        urlTipTv = (TextView) findViewById(R.id.urlTipTv);
        address_tv = (TextView) findViewById(R.id.address_tv);
        timeTv = (TextView) findViewById(R.id.timeTv);
        deleteBtn = (TextView) findViewById(R.id.deleteBtn);
        snsBtn = (ImageView) findViewById(R.id.snsBtn);
        praiseListView = (PraiseListView) findViewById(R.id.praiseListView);
        digCommentBody = (LinearLayout) findViewById(R.id.digCommentBody);
        commentList = (CommentDetailListView) findViewById(R.id.commentList);
        // A single popup is created per activity. upDateView changes its first item's title and
        // swaps its listener on every redraw.
        snsPopupWindow = new SnsPopupWindow(UserAlbumDetailActivity.this);
        urlBody = (LinearLayout) findViewById(R.id.urlBody);
        urlImageIv = (ImageView) findViewById(R.id.urlImageIv);
        urlContentTv = (TextView) findViewById(R.id.urlContentTv);
        multiImageView = (MultiImageView) findViewById(R.id.multiImagView);
        video_img = (ImageView) findViewById(R.id.video_img);
        video_rl = (RelativeLayout) findViewById(R.id.video_rl);
    }


    /**
     * Rebuilds every post widget from the model. It is called on first load and after each like,
     * comment or delete, so listeners bound here always close over the most recent model and
     * lists.
     */
    public void upDateView(final CircleModel circleItem) {
        urlTipTv.setVisibility(View.GONE);

        // Item types 1 and 2 show the image grid, 3 shows a video thumbnail and 4 shows a link
        // card. Any other value leaves those three areas as they already were.
        switch (circleItem.getItemType()) {
            case 1:
            case 2:
                urlBody.setVisibility(View.GONE);
                multiImageView.setVisibility(View.VISIBLE);
                video_rl.setVisibility(View.GONE);
                final List<PhotoInfo> photos = circleItem.getImage();
                if (photos != null && photos.size() > 0) {
                    multiImageView.setVisibility(View.VISIBLE);
                    multiImageView.setList(photos);
                    multiImageView.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // The images are copied into a list of URLs in their current order, so
                            // the tapped position opens the same picture full screen in
                            // BigPhotoActivity.
                            if (!TimeUtils.isFastDoubleClick()) {
                                ArrayList<String> url = new ArrayList<>();
                                for (int i = 0, len = photos.size(); i < len; i++) {
                                    url.add(photos.get(i).getMi_image());
                                }
                                Intent intent;
                                intent = new Intent(UserAlbumDetailActivity.this, BigPhotoActivity.class);
                                intent.putExtra("image_urls", url);
                                intent.putExtra("image_index", position);
                                intentTo(intent);
                            }
                        }
                    });
                } else {
                    multiImageView.setVisibility(View.GONE);
                }
                break;
            case 3:
                urlBody.setVisibility(View.GONE);
                multiImageView.setVisibility(View.GONE);
                video_rl.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) video_img.getLayoutParams();
                // The width/height ratio uses integer division, so the test passes only when the
                // quotient is 0, that is when width is less than height. For example, 720/1280
                // gives 0 and uses a 150x250 dp box. 1280/720 gives 1 and 1000/1000 also gives 1,
                // and both use 200x130 dp.
                if (Integer.valueOf(circleItem.getMr_width()) / Integer.valueOf(circleItem.getMr_height()) <= 1 && Integer.valueOf(circleItem.getMr_width()) / Integer.valueOf(circleItem.getMr_height()) != 1) {
                    layoutParams.width = ConvertUtils.dp2px(UserAlbumDetailActivity.this, 150);
                    layoutParams.height = ConvertUtils.dp2px(UserAlbumDetailActivity.this, 250);
                } else {
                    layoutParams.width = ConvertUtils.dp2px(UserAlbumDetailActivity.this, 200);
                    layoutParams.height = ConvertUtils.dp2px(UserAlbumDetailActivity.this, 130);
                }
                video_img.setLayoutParams(layoutParams);
                // The first image is used as the video cover and is also passed to the player as
                // its poster URL. Without any image, neither the cover nor the click handler is
                // set.
                if (circleItem.getImage().size() != 0) {
                    ImageLoadUtil.loadImageView(circleItem.getImage().get(0).getMi_image(), video_img, R.color.gray_color_a);
                    video_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TimeUtils.isFastDoubleClick()) {
                                Intent intent = new Intent(UserAlbumDetailActivity.this, VideoPlayerActivity.class);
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
                        if (!TextUtils.isEmpty(circleItem.getMr_url()) && Pattern.matches("[a-zA-z]+://[^\\s]*", circleItem.getMr_url())) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(circleItem.getMr_url()));
                            startActivity(intent);
                        }
                    }
                });
                break;
            default:
                break;
        }

        circleItem.getMr_id();
        // These values are captured as finals so the click listeners below use this model's lists.
        // The index from a click is looked up in these same lists.
        final String name = circleItem.getUser().getMu_name();
        final String headImg = circleItem.getUser().getMu_avatar();
        final String content = circleItem.getMr_content();
        final List<FavortItem> favortDatas = circleItem.getZan_arr();
        final List<CommentItem> commentsDatas = circleItem.getComment();
        final boolean hasFavort = circleItem.hasFavort();
        final boolean hasComment = circleItem.hasComment();

        if (!TextUtils.isEmpty(headImg)) {
            ImageLoadUtil.loadCircleImageView(headImg, headIv, R.drawable.im_pub_no_image);
        }
        // Tapping the avatar opens the full-screen viewer with just that one image and no index
        // extra. It is bound even when headImg is empty.
        headIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TimeUtils.isFastDoubleClick()) {
                    ArrayList<String> url = new ArrayList<>();
                    url.add(headImg);
                    Intent intent = new Intent(UserAlbumDetailActivity.this, BigPhotoActivity.class);
                    intent.putExtra("image_urls", url);
                    intentTo(intent);
                }
            }
        });
        if (!TextUtils.isEmpty(name)) {
            nameTv.setText(name);
        }

        // "0" selects the male icon and "1" the female icon. Any other non-empty value keeps the
        // view visible with whichever image it already had.
        if (!TextUtils.isEmpty(circleItem.getUser().getMu_sex())) {
            sex_img.setVisibility(View.VISIBLE);
            if (circleItem.getUser().getMu_sex().equals("0")) {
                sex_img.setImageResource(R.drawable.icon_sex_man);
            } else if (circleItem.getUser().getMu_sex().equals("1")) {
                sex_img.setImageResource(R.drawable.icon_sex_woman);
            }
        } else {
            sex_img.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(circleItem.getMr_address())) {
            address_tv.setText(circleItem.getMr_address());
            address_tv.setVisibility(View.VISIBLE);
        } else {
            address_tv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(circleItem.getMr_updated())) {
            timeTv.setText(circleItem.getMr_updated());
        }

        //是否公开
        if (!TextUtils.isEmpty(circleItem.getMr_open())) {
            // Only the value "2" shows the lock icon. Empty or any other value hides it.
            if (circleItem.getMr_open().equals("2")) {
                lock_img.setVisibility(View.VISIBLE);
            } else {
                lock_img.setVisibility(View.GONE);
            }
        } else {
            lock_img.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(content)) {
            contentTv1.setText(content);
        }
        contentTv1.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        //删除动态
        if (UserUtils.isUserLogin()) {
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
                mrId = circleItem.getMr_id();
                // Confirming sends deleteReleaseTask for this post id. successDeleteRelease then
                // closes the screen.
                new AlertDialog.Builder(UserAlbumDetailActivity.this).setTitle("温馨提示")
                        .setMessage("确定要删除该条动态吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mvpPresenter.deleteReleaseTask(mrId);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        // The whole like/comment block is hidden when the post has neither. Otherwise each list is
        // shown or hidden on its own.
        if (hasFavort || hasComment) {
            if (hasFavort) {//显示点赞
                praiseListView.setOnItemClickListener(new PraiseListView.OnItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        if (!TimeUtils.isFastDoubleClick()) {
                            // Tapping a liker opens that user's profile when logged in. Otherwise
                            // it goes to the login screen.
                            String userid = favortDatas.get(position).getUser().getMu_id();
                            if (UserUtils.isUserLogin()) {
                                Intent intent = new Intent(UserAlbumDetailActivity.this, UserInfoActivity.class);
                                intent.putExtra(UserInfoActivity.USER_ID, userid);
                                intentTo(intent);
                            } else {
                                intentTo(new Intent(UserAlbumDetailActivity.this, LoginActivity.class));
                            }
                        }
                    }
                });

                praiseListView.setDatas(favortDatas, true);
                praiseListView.setVisibility(View.VISIBLE);
            } else {
                praiseListView.setVisibility(View.GONE);
            }
            if (hasComment) {//显示评论
                commentList.setOnItemClickListener(new CommentDetailListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final int commentposition) {
                        if (!TimeUtils.isFastDoubleClick()) {
                            final CommentItem commentItem = commentsDatas.get(commentposition);
                            // A tap on the viewer's own comment offers deletion. A tap on anyone
                            // else's comment, or any tap while logged out, switches the input into
                            // reply mode aimed at that comment's author.
                            if (UserUtils.isUserLogin() && UserUtils.getUserId().equals(commentItem.getUser().getMu_id())) {
                                CommentDialog dialog = new CommentDialog(UserAlbumDetailActivity.this, commentItem, 0);
                                dialog.show();
                                dialog.setOnDeleteClickListener(new CommentDialog.OnDeleteClickListener() {
                                    @Override
                                    public void onClick() {
                                        // The id and index are saved before the request, so that
                                        // successDeleteComment removes the row the user actually
                                        // picked.
                                        mcId = commentItem.getMc_id();
                                        commentPosition = commentposition;
                                        mvpPresenter.deleteCommentTask(mcId);
                                    }
                                });
                            } else {
                                mrId = circleItem.getMr_id();
                                mcReplyuId = commentItem.getUser().getMu_id();
                                sendType = "3";
                                editText.setHint("回复" + commentItem.getUser().getMu_name() + ":");
                                updateEditTextBodyVisible(View.VISIBLE);
                            }
                        }
                    }
                });

                commentList.setOnItemLongClickListener(new CommentDetailListView.OnItemLongClickListener() {
                    @Override
                    public void onItemLongClick(final int commentposition) {
                        // A long press opens the same CommentDialog for the pressed comment,
                        // whoever wrote it. Confirming deletes it the same way a tap-delete does.
                        final CommentItem commentItem = commentsDatas.get(commentposition);
                        CommentDialog dialog = new CommentDialog(UserAlbumDetailActivity.this, commentItem, 0);
                        dialog.show();
                        dialog.setOnDeleteClickListener(new CommentDialog.OnDeleteClickListener() {
                            @Override
                            public void onClick() {
                                mcId = commentItem.getMc_id();
                                commentPosition = commentposition;
                                mvpPresenter.deleteCommentTask(mcId);
                            }
                        });
                    }
                });

                commentList.setDatas(commentsDatas, true);
                commentList.setVisibility(View.VISIBLE);
            } else {
                commentList.setVisibility(View.GONE);
            }
            digCommentBody.setVisibility(View.VISIBLE);
        } else {
            digCommentBody.setVisibility(View.GONE);
        }
        // The divider between likes and comments shows only when both lists are present.
        digLine.setVisibility(hasFavort && hasComment ? View.VISIBLE : View.GONE);
        final SnsPopupWindow mSnsPopupWindow = snsPopupWindow;
        // The current user's like id is empty when logged out or not yet liked. A non-empty value
        // turns the first popup item into the cancel label.
        String curUserFavortId = TextUtils.isEmpty(UserUtils.getUserId()) ? "" : circleItem.getCurUserFavortId(UserUtils.getUserId());
        if (!TextUtils.isEmpty(curUserFavortId)) {
            mSnsPopupWindow.getmActionItems().get(0).mTitle = "取消";
        } else {
            mSnsPopupWindow.getmActionItems().get(0).mTitle = "赞";
        }
        // A new listener, and with it a fresh 700 ms debounce, is made on each redraw. The circle
        // position is always 0 on this single-post screen.
        PopupItemClickListener snsItemClickListener = new PopupItemClickListener(0, circleItem, curUserFavortId);
        mSnsPopupWindow.update();
        mSnsPopupWindow.setmItemClickListener(snsItemClickListener);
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
     * Shows or hides the soft keyboard for the comment field. VISIBLE also focuses the field, GONE
     * only hides the keyboard, and other values such as INVISIBLE do nothing.
     */
    public void updateEditTextBodyVisible(int visibility) {
        if (View.VISIBLE == visibility) {
            editText.requestFocus();
            CommonUtils.showSoftInput(editText.getContext(), editText);
        } else if (View.GONE == visibility) {
            CommonUtils.hideSoftInput(editText.getContext(), editText);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_tv:
                // Cancel closes the whole screen rather than just clearing the input.
                closeActivity();
                break;
            case R.id.send_tv:
                if (!TimeUtils.isFastDoubleClick()) {
                    // Blank or whitespace-only text only shows a toast. A logged-out user is sent
                    // to login before anything is sent.
                    if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                        Toast.makeText(AppUtils.getAppContext(), "评论内容不能为空...", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!UserUtils.isUserLogin()) {
                        intentTo(new Intent(this, LoginActivity.class));
                        return;
                    }
                    mcText = editText.getText().toString().trim();
                    // The reply target is mcReplyuId. For a plain comment it is empty or still
                    // null, and for a reply it holds the author chosen by tapping a comment.
                    mvpPresenter.doAddCommentTask(mrId, mcText, mcReplyuId);
                    CommonUtils.hideSoftInput(editText.getContext(), editText);
                }
                break;
        }
    }


    /**
     * Handles the like and comment choices from the post's action popup. It writes into the
     * activity's mrId, mcReplyuId and sendType so that later requests and callbacks see the
     * choice.
     */
    private class PopupItemClickListener implements SnsPopupWindow.OnItemClickListener {
        private String mFavorId;
        private int mCirclePosition;
        private CircleModel mCircleModel;

        /**
         * Time of the last accepted like tap. It is kept per listener instance, so it resets
         * whenever upDateView makes a new one.
         */
        private long mLasttime = 0;

        public PopupItemClickListener(int circlePosition, CircleModel circleModel, String favorId) {
            this.mFavorId = favorId;
            this.mCirclePosition = circlePosition;
            this.mCircleModel = circleModel;
        }

        @Override
        public void onItemClick(ActionItem actionitem, int position) {
            switch (position) {
                case 0://朋友圈点赞
                    // Like taps within 700 ms of the last accepted one are ignored. For example,
                    // taps at 1000 and 1500 ms count only once, while a third tap at 1800 ms
                    // counts.
                    if (System.currentTimeMillis() - mLasttime < 700) {
                        return;
                    }
                    mLasttime = System.currentTimeMillis();
                    // Both the like label and the cancel label send doFavortTask for this post
                    // after a login check. The refreshed post is applied by getNewFavortData.
                    if ("赞".equals(actionitem.mTitle.toString())) {
                        mrId = mCircleModel.getMr_id();
                        if (!UserUtils.isUserLogin()) {
                            intentTo(new Intent(UserAlbumDetailActivity.this, LoginActivity.class));
                            return;
                        }
                        mvpPresenter.doFavortTask(mrId);
                    } else {
                        mrId = mCircleModel.getMr_id();
                        if (!UserUtils.isUserLogin()) {
                            intentTo(new Intent(UserAlbumDetailActivity.this, LoginActivity.class));
                            return;
                        }
                        mvpPresenter.doFavortTask(mrId);
                    }
                    break;
                case 1: //朋友圈评论
                    // Choosing comment targets the post itself. It clears the reply target,
                    // restores type "2" and the default hint, then focuses the field.
                    mrId = mCircleModel.getMr_id();
                    mcReplyuId = "";
                    sendType = "2";
                    editText.setHint("说点什么...(禁止留言联系方式，请发送私信)");
                    updateEditTextBodyVisible(View.VISIBLE);
                    break;
            }
        }
    }


    @Override
    public void showLoading() {
        // Puts LoadingLayout into the status this view uses while loading. Success and error use
        // their own status values below.
        loading.setStatus(4);
    }

    @Override
    public void setSuccessView(CircleModel tempCircleModel) {
        loading.setStatus(0);
        // The model is stored before rendering, because the comment callbacks later modify
        // circleItem's lists directly.
        circleItem = tempCircleModel;
        upDateView(tempCircleModel);
    }

    @Override
    public void setErrorView() {
        loading.setStatus(2);
    }

    @Override
    public void getNewFavortData(CircleModel tempModel) {
        circleItem = tempModel;
        upDateView(tempModel);
    }

    @Override
    public void getNewCommentData(CommentItem tempModel) {
        // A new comment or reply is appended at the end of the list either way. The list is then
        // written back and the whole post is redrawn, after which the input state returns to a
        // plain comment.
        List<CommentItem> commentsDatas = circleItem.getComment();
        if (sendType.equals("2")) {
            commentsDatas.add(commentsDatas.size(), tempModel);
        } else if (sendType.equals("3")) {
            commentsDatas.add(commentsDatas.size(), tempModel);
        }
        circleItem.setComment(commentsDatas);
        upDateView(circleItem);
        editText.setText("");
        editText.setHint("说点什么...(禁止留言联系方式，请发送私信)");
        mcReplyuId = "";
        sendType = "2";
        mcText = "";
    }

    @Override
    public void successDeleteRelease() {
        closeActivity();
    }

    @Override
    public void successDeleteComment() {
        List<CommentItem> commentsDatas = circleItem.getComment();
        // This removes by the index recorded when delete was chosen. It assumes the list has not
        // been reordered or shortened since that choice.
        commentsDatas.remove(commentPosition);
        circleItem.setComment(commentsDatas);
        upDateView(circleItem);
    }
}
