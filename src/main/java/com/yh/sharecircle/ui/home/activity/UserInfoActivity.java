/*
 * Shows one user's profile, whose ID comes from the intent, and lets the viewer open the avatar
 * full size, copy the name or ID, browse the album, open a chat, and follow or unfollow. onCreate
 * reads the ID and asks the presenter to load, then binds the views. The presenter answers through
 * the UserInfoView callbacks: showLoading, setSuccessView, setErrorView and successAttention.
 * setSuccessView replaces the shared userModel and refreshes the widgets. Every click handler
 * reads userModel when it fires, so before a load succeeds it sees the empty default model.
 */
package com.yh.sharecircle.ui.home.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mylibrary.utils.AppUtils;
import com.mylibrary.utils.ImageLoadUtil;
import com.mylibrary.utils.TimeUtils;
import com.mylibrary.widget.loadingLayout.LoadingLayout;
import com.yh.sharecircle.R;
import com.yh.sharecircle.bigphoto.BigPhotoActivity;
import com.yh.sharecircle.model.PhotoInfo;
import com.yh.sharecircle.model.UserModel;
import com.yh.sharecircle.mvp.base.MvpActivity;
import com.yh.sharecircle.mvp.presenter.UserInfoPresenter;
import com.yh.sharecircle.mvp.view.UserInfoView;
import com.yh.sharecircle.ui.home.adapter.UserIconImageAdapter;
import com.yh.sharecircle.utils.UserUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends MvpActivity<UserInfoPresenter> implements View.OnClickListener, UserInfoView {
    @Override
    protected void setStatusBar() {
        super.setStatusBar();
    }

    @Override
    protected UserInfoPresenter createPresenter() {
        return new UserInfoPresenter(this);
    }

    /**
     * Intent extra keys: USER_ID is read in initData, and all three are passed to
     * UserAlbumActivity by both album entry points.
     */
    public static String USER_ID = "USER_ID";
    public static String USER_NAME = "USER_NAME";
    public static String USER_AVATAR = "USER_AVATAR";

    private LoadingLayout loading;
    private TextView cancel_tv;
    private ImageView share_img;
    private ImageView avatar_img;
    private TextView avatar_name_tv;
    private TextView avatar_id_tv;
    private ImageView sex_img;
    private ImageView vip_img;
    private TextView send_tv;
    private TextView focus_tv;
    private RecyclerView recyclerView;
    private LinearLayout album_root_ll;

    /**
     * Starts as an empty UserModel so the click handlers have an object to read before the first
     * load; setSuccessView swaps in the fetched instance.
     */
    private UserModel userModel = new UserModel();
    /**
     * This same list instance is given to the adapter, and setSuccessView refills it in place
     * rather than replacing it.
     */
    private List<PhotoInfo> photoInfoList = new ArrayList<>();
    private UserIconImageAdapter userIconImageAdapter;
    private Handler handler = new Handler();
    /**
     * Used to load and reload, as the target of follow requests, and to tell whether the profile
     * belongs to the logged-in user.
     */
    private String user_id;
    private Gson gson = new GsonBuilder().create();
    private Type userType = new TypeToken<UserModel>() {
    }.getType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // The load request is issued before initView binds the views; initView itself must follow
        // setContentView because it relies on findViewById.
        initData();
        initView();
    }

    private void initData() {
        user_id = getIntent().getStringExtra(USER_ID);
        // The first load passes false, while a reload from the loading layout passes true.
        mvpPresenter.getUserInfoTask(user_id, false);
    }

    private void initView() {
        loading = (LoadingLayout) findViewById(R.id.loading);
        loading.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View v) {
                mvpPresenter.getUserInfoTask(user_id, true);
            }
        });
        cancel_tv = (TextView) findViewById(R.id.cancel_tv);
        cancel_tv.setOnClickListener(this);
        share_img = (ImageView) findViewById(R.id.share_img);
        share_img.setOnClickListener(this);
        avatar_img = (ImageView) findViewById(R.id.avatar_img);
        avatar_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // BigPhotoActivity takes a list of URLs under "image_urls", so the single avatar
                // URL is wrapped in a one-element list.
                ArrayList<String> url = new ArrayList<>();
                url.add(userModel.getMu_avatar());
                Intent bigPhotoIntent = new Intent(UserInfoActivity.this, BigPhotoActivity.class);
                bigPhotoIntent.putExtra("image_urls", url);
                intentTo(bigPhotoIntent);
            }
        });
        avatar_name_tv = (TextView) findViewById(R.id.avatar_name_tv);
        avatar_name_tv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Uses the older android.text.ClipboardManager, whose setText replaces the
                // clipboard contents with plain text.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(userModel.getMu_name());
                Toast.makeText(AppUtils.getAppContext(),"已复制用户昵称",Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        avatar_id_tv = (TextView) findViewById(R.id.avatar_id_tv);
        avatar_id_tv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(userModel.getMu_id());
                Toast.makeText(AppUtils.getAppContext(),"已复制用户ID",Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        sex_img = (ImageView) findViewById(R.id.sex_img);
        vip_img = (ImageView) findViewById(R.id.vip_img);
        send_tv = (TextView) findViewById(R.id.send_tv);
        send_tv.setOnClickListener(this);
        focus_tv = (TextView) findViewById(R.id.focus_tv);
        focus_tv.setOnClickListener(this);
        album_root_ll = (LinearLayout) findViewById(R.id.album_root_ll);
        album_root_ll.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setOnClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        userIconImageAdapter = new UserIconImageAdapter(photoInfoList);
        recyclerView.setAdapter(userIconImageAdapter);
        // The whole strip acts as an album button: returning true on ACTION_DOWN consumes the
        // gesture, so that touch opens the album instead of scrolling the list.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // All other actions, and a DOWN that TimeUtils.isFastDoubleClick() rejects, return
                // false and fall through to the RecyclerView's own touch handling.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && !TimeUtils.isFastDoubleClick()) {
                    Intent intent = new Intent(UserInfoActivity.this, UserAlbumActivity.class);
                    intent.putExtra(USER_ID, userModel.getMu_id());
                    intent.putExtra(USER_NAME, userModel.getMu_name());
                    // A null or empty avatar is sent as "" so the album screen never receives a
                    // null extra.
                    intent.putExtra(USER_AVATAR, TextUtils.isEmpty(userModel.getMu_avatar()) ? "" : userModel.getMu_avatar());
                    intentTo(intent);
                    return true;
                }
                return false;
            }
        });

        // Chat and follow are hidden only when a logged-in user views their own ID; a logged-out
        // viewer always sees both.
        if (UserUtils.isUserLogin()) {
            if (user_id.equals(UserUtils.getUserId())) {
                send_tv.setVisibility(View.GONE);
                focus_tv.setVisibility(View.GONE);
            } else {
                send_tv.setVisibility(View.VISIBLE);
                focus_tv.setVisibility(View.VISIBLE);
            }
        } else {
            send_tv.setVisibility(View.VISIBLE);
            focus_tv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_tv:
                closeActivity();
                break;
            case R.id.share_img:
                intentTo(new Intent(this, ShareActivity.class));
                break;
            case R.id.album_root_ll:
                // Each navigating case does nothing when TimeUtils.isFastDoubleClick() returns
                // true, which keeps repeated taps from stacking copies of the same screen.
                if (!TimeUtils.isFastDoubleClick()) {
                    Intent intent = new Intent(UserInfoActivity.this, UserAlbumActivity.class);
                    intent.putExtra(USER_ID, userModel.getMu_id());
                    intent.putExtra(USER_NAME, userModel.getMu_name());
                    intent.putExtra(USER_AVATAR, TextUtils.isEmpty(userModel.getMu_avatar()) ? "" : userModel.getMu_avatar());
                    intentTo(intent);
                }
                break;
            case R.id.send_tv:
                if (!TimeUtils.isFastDoubleClick()) {
                    Intent intent = new Intent(UserInfoActivity.this, ChatActivity.class);
                    // The chat screen reads its own keys ("uId", "uName", "avatar") rather than
                    // the USER_* constants.
                    intent.putExtra("uId", userModel.getMu_id());
                    intent.putExtra("uName", userModel.getMu_name());
                    intent.putExtra("avatar", userModel.getMu_avatar());
                    intentTo(intent);
                }
                break;
            case R.id.focus_tv:
                if (!TimeUtils.isFastDoubleClick()) {
                    // An empty attention flag, as on the default model before any load, makes the
                    // tap do nothing.
                    if (!TextUtils.isEmpty(userModel.getIs_attention())) {
                        // Both branches call the same attentionUserTask. Only the non-"0" path
                        // asks for confirmation first, and successAttention flips the local state
                        // once the presenter reports success.
                        if (userModel.getIs_attention().equals("0")) {
                            mvpPresenter.attentionUserTask(user_id);
                        } else {
                            new AlertDialog.Builder(this)
                                    .setTitle("温馨提示")
                                    .setMessage("确定要取消关注吗？")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mvpPresenter.attentionUserTask(user_id);
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void showLoading() {
        loading.setStatus(4);
    }

    @Override
    public void setSuccessView(UserModel tempUserModel) {
        // The status is set before the null check, so even a null result leaves the layout at
        // status 0.
        loading.setStatus(0);
        // A null result keeps the previous model, and the view stays as it was.
        if (tempUserModel != null) {
            userModel = tempUserModel;
            // Fields that come back empty keep whatever the widget showed before, instead of
            // clearing it.
            if (!TextUtils.isEmpty(tempUserModel.getMu_avatar())) {
                ImageLoadUtil.loadImageView(tempUserModel.getMu_avatar(), avatar_img, R.drawable.detail_avatar_secret);
            }
            if (!TextUtils.isEmpty(tempUserModel.getMu_name())) {
                avatar_name_tv.setText(tempUserModel.getMu_name());
            }
            if (!TextUtils.isEmpty(tempUserModel.getMu_id())) {
                avatar_id_tv.setText("ID:" + tempUserModel.getMu_id());
            }
            // "0" selects the follow label; any other value shows the followed label.
            if (tempUserModel.getIs_attention().equals("0")) {
                focus_tv.setText("+关注");
            } else {
                focus_tv.setText("已关注");
            }
            // "0" and "1" pick the two icons. Any other non-empty value shows the view with its
            // previous image, and an empty value hides it.
            if (!TextUtils.isEmpty(tempUserModel.getMu_sex())) {
                sex_img.setVisibility(View.VISIBLE);
                if (tempUserModel.getMu_sex().equals("0")) {
                    sex_img.setImageResource(R.drawable.icon_sex_man);
                } else if (tempUserModel.getMu_sex().equals("1")) {
                    sex_img.setImageResource(R.drawable.icon_sex_woman);
                }
            } else {
                sex_img.setVisibility(View.GONE);
            }
            // The VIP badge shows only when the flag is exactly "1"; an empty or other value hides
            // it.
            if (!TextUtils.isEmpty(tempUserModel.getIs_vip()) && tempUserModel.getIs_vip().equals("1")) {
                vip_img.setVisibility(View.VISIBLE);
            } else {
                vip_img.setVisibility(View.GONE);
            }
            // Refilled in place because the adapter holds this same instance; setNewData and
            // notifyDataSetChanged then redraw the strip.
            photoInfoList.clear();
            photoInfoList.addAll(tempUserModel.getImage());
            userIconImageAdapter.setNewData(photoInfoList);
            userIconImageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setErrorView() {
        loading.setStatus(2);
    }

    @Override
    public void successAttention() {
        // Toggles only the local state, without a refetch: "0" becomes "1" with the followed
        // label, and any other value becomes "0" with the follow label.
        if (userModel.getIs_attention().equals("0")) {
            focus_tv.setText("已关注");
            userModel.setIs_attention("1");
        } else {
            focus_tv.setText("+关注");
            userModel.setIs_attention("0");
        }
    }
}
