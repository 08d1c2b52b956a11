/*
 * Shows the square feed: a scrolling list of posts with a rotating banner header, pull-to-refresh,
 * paged loading, and a comment box that slides in over the list. The fragment asks CirclePresenter
 * for data, and the presenter answers through the CircleView callbacks, which update
 * circleModelList, the adapter and the banner. The adapter calls the EditTextDo methods for reply,
 * delete and like. Those methods first store the target post (mrId, floorPosition,
 * commentPosition, sendType) and then start a presenter task. The matching success callback later
 * reads those fields, so they hold the last target until the next action replaces them.
 */
package com.yh.sharecircle.ui.home.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mylibrary.utils.ConvertUtils;
import com.mylibrary.utils.TimeUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yh.sharecircle.R;
import com.yh.sharecircle.adapter.BannerHolderView;
import com.yh.sharecircle.event.LoginEvent;
import com.yh.sharecircle.model.BannerModel;
import com.yh.sharecircle.model.CircleModel;
import com.yh.sharecircle.model.CommentItem;
import com.yh.sharecircle.mvp.base.MvpFragment;
import com.yh.sharecircle.mvp.presenter.CirclePresenter;
import com.yh.sharecircle.mvp.view.CircleView;
import com.yh.sharecircle.myinterface.EditTextDo;
import com.yh.sharecircle.ui.home.activity.LoginActivity;
import com.yh.sharecircle.ui.home.activity.MainActivity;
import com.yh.sharecircle.ui.home.adapter.CircleAdapter;
import com.yh.sharecircle.utils.CommonUtils;
import com.yh.sharecircle.utils.UserUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SquareFragment extends MvpFragment<CirclePresenter> implements
         EditTextDo, View.OnClickListener,CircleView {


    /**
     * The same list object is handed to the adapter and later passed to setNewData, so clearing or
     * refilling it in place changes what the adapter shows.
     */
    public List<CircleModel> circleModelList = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private CircleAdapter circleAdapter;
    private RecyclerView recyclerView;
    private SmartRefreshLayout smartRefreshLayout;

    private TextView send_tv;
    private EditText editText;
    private LinearLayout edit_body_ll;
    private RelativeLayout banner_rl;

    private Gson gson = new GsonBuilder().create();

    private Handler handler = new Handler();

    private Type circleModelsType = new TypeToken<List<CircleModel>>() {
    }.getType();
    private Type circleType = new TypeToken<CircleModel>() {
    }.getType();

    private Type commentItemType = new TypeToken<CommentItem>() {
    }.getType();


    //加载数据
    private int page = 1;
    /**
     * page starts at 1. A refresh or a retry resets it to 1, and each load-more adds one before
     * asking for perPage posts.
     */
    private int perPage = 10;
    private boolean isEnd = false;

    private ConvenientBanner banner;
    private TextView title;

    private Type bannerType = new TypeToken<List<BannerModel>>() {
    }.getType();
    private List<BannerModel> bannerLists = new ArrayList<>();


    /**
     * Id of the post or comment the next request acts on. Reply, delete and like each overwrite it
     * before the presenter call.
     */
    private String mrId;
    /**
     * Id of the user being replied to, sent with the comment. It is cleared after a comment is
     * added.
     */
    private String mcReplyuId;
    private String mcText;
    /**
     * One more than the list index of the target post. The callbacks read index floorPosition - 1,
     * so a value of 3 means circleModelList.get(2).
     */
    private int floorPosition;
    /**
     * "2" means a plain comment and "3" a reply to a user. It picks the hint in replyFloor and
     * goes back to "2" after each added comment.
     */
    private String sendType = "2";
    private int commentPosition;
    /**
     * Set by initData. Until then onLoginEvent ignores login changes.
     */
    private boolean isShow = false;

    /**
     * Footer that marks the end of the feed. It is inflated once and reused by every setEndView
     * call.
     */
    private View notLoadingView;

    //轮播
    @Override
    public void onResume() {
        // The banner turns pages every 4000 ms while the fragment is resumed, and onPause stops
        // it.
        super.onResume();
        //开始自动翻页
        banner.startTurning(4000);
    }

    @Override
    public void onPause() {
        super.onPause();
        //停止自动翻页
        banner.stopTurning();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means login events only arrive while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected CirclePresenter createPresenter() {
        return new CirclePresenter(SquareFragment.this);
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_square;
    }

    @Override
    protected void initData() {
        isShow = true;
        // Asks for banner ads and the first page of posts. The results come back through
        // getAdsData, then getNewData or the empty and error views.
        mvpPresenter.getAdsDataTask("12");
        mvpPresenter.getSquareDataTask(page, perPage, false);
    }

    @Override
    protected void initView(LayoutInflater inflater, View mView) {

        edit_body_ll = (LinearLayout) mView.findViewById(R.id.edit_body_ll);
        editText = (EditText) mView.findViewById(R.id.editText);

        send_tv = (TextView) mView.findViewById(R.id.send_tv);
        send_tv.setOnClickListener(this);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button looks active only while the box holds at least one character,
                // including whitespace. The send handler still refuses text that trims to empty.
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


        recyclerView = (RecyclerView) mView.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        circleAdapter = new CircleAdapter(circleModelList, this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(circleAdapter);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean b = false;
                // A touch on the list while the comment box is open closes the box and hides the
                // keyboard. Returning true consumes that touch so it does not also go to the list.
                if (edit_body_ll.getVisibility() == View.VISIBLE) {
                    updateEditTextBodyVisible(View.GONE);
                    b = true;
                }
                return b;
            }
        });

        smartRefreshLayout = (SmartRefreshLayout) mView.findViewById(R.id.smartRefreshLayout);
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        smartRefreshLayout.setDisableContentWhenRefresh(false);
        smartRefreshLayout.setDisableContentWhenLoading(false);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // The reload starts 1500 ms after the pull. finishRefresh runs right after the
                // requests are sent, not when their data arrives.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        mvpPresenter.getAdsDataTask("12");
                        mvpPresenter.getSquareDataTask(page, perPage, false);
                        //结束刷新
                        refreshlayout.finishRefresh();
                    }
                }, 1500);

            }
        });

        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(final RefreshLayout refreshlayout) {
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // page is raised before the request, so the load after page 1 asks for
                        // page 2. getLoadMoreData appends that result.
                        page++;
                        mvpPresenter.getSquareDataTask(page, perPage, false);
                        //结束加载
                        refreshlayout.finishLoadmore();
                    }
                }, 1500);
            }
        });

        // The banner layout is inflated without being attached and is added as the adapter's
        // header, so it scrolls with the posts.
        View headView = inflater.inflate(R.layout.banner_head_layout, recyclerView, false);
        circleAdapter.addHeaderView(headView);
        banner_rl = (RelativeLayout) headView.findViewById(R.id.banner_rl);
        banner = (ConvenientBanner) headView.findViewById(R.id.banner);
        title = (TextView) headView.findViewById(R.id.title);
        // Binds the banner to bannerLists, which is usually still empty here. getAdsData later
        // refills the same list and binds it again.
        banner.setPages(new CBViewHolderCreator<BannerHolderView>() {
            @Override
            public BannerHolderView createHolder() {
                return new BannerHolderView();
            }
        }, bannerLists);

        //设置指示器图标
        banner.setPageIndicator(new int[]{R.drawable.point_disable, R.drawable.point_unable});
        //指示器居右
        banner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
        // Sets the caption only if the list already has a banner. Otherwise the caption is left
        // for getAdsData.
        if (!bannerLists.isEmpty() || bannerLists.size() != 0) {
            title.setText(bannerLists.get(0).getCa_title());
        }

        banner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (!TextUtils.isEmpty(bannerLists.get(position).getCa_web_url())) {
                    // A banner opens in an external VIEW intent only if its URL starts with
                    // letters followed by "://" and has no whitespace. Any other value, such as
                    // one without a scheme, makes the tap do nothing.
                    if (Pattern.matches("[a-zA-z]+://[^\\s]*", bannerLists.get(position).getCa_web_url())) {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(bannerLists.get(position).getCa_web_url()));
                        startActivity(intent);
                    }

                }
            }
        });

        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the caption in step with the banner page on screen.
                title.setText(bannerLists.get(position).getCa_title());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * VISIBLE focuses the box and shows the keyboard, and GONE hides the keyboard. Any other
     * value, such as INVISIBLE, only changes the visibility.
     */
    public void updateEditTextBodyVisible(int visibility ) {
        edit_body_ll.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            editText.requestFocus();
            CommonUtils.showSoftInput(editText.getContext(), editText);
        } else if (View.GONE == visibility) {
            CommonUtils.hideSoftInput(editText.getContext(), editText);
        }
    }

    public boolean isEditTextBodyVisible() {
        // Returns false before initView has found the box.
        return ((this.edit_body_ll != null) && (this.edit_body_ll.getVisibility() == View.VISIBLE));
    }

    /**
     * 获取焦点，显示输入框。
     */
    @Override
    public void getFocus() {
        updateEditTextBodyVisible(View.VISIBLE);
    }

    @Override
    public void replyFloor(String mc_id, String mu_id, String mu_name, int position, String sendtype) {
        // Only records the target. The comment is sent later from onClick, when send is pressed,
        // using mrId and mcReplyuId.
        this.mrId = mc_id;

        this.floorPosition = position;
        this.sendType = sendtype;
        this.mcReplyuId = mu_id;
        // A sendtype other than "2" or "3" leaves the current hint in place.
        if (sendtype.equals("2")) {
            editText.setHint("说点什么...(禁止留言联系方式，请发送私信)");
        } else if (sendtype.equals("3")) {
            editText.setHint("回复" + mu_name + ":");
        }

    }

    @Override
    public void deleteFloor(String mc_id, int floorposition, int commentposition, String deletetype) {
        // Type "1" deletes a whole post, but only after the user confirms in a dialog. Type "2"
        // deletes a comment at once, with no dialog.
        if (deletetype.equals("1")) {
            this.floorPosition = floorposition;
            this.mrId = mc_id;
            //删除动态
            new AlertDialog.Builder(getContext()).setTitle("温馨提示")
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
        } else if (deletetype.equals("2")) {
            //删除评论
            this.floorPosition = floorposition;
            this.mrId = mc_id;
            this.commentPosition = commentposition;
            mvpPresenter.deleteCommentTask(mrId);
        }
    }

    @Override
    public void praiseFloor(String mc_id, int position, String praiseType) {
        this.floorPosition = position;
        this.mrId = mc_id;
        // A logged-out user is sent to LoginActivity through the host MainActivity and the comment
        // box is closed. Nothing is sent to the server.
        if (!UserUtils.isUserLogin()) {
            //未登录
            Intent intent = new Intent(getContext(), LoginActivity.class);
            ((MainActivity) getActivity()).intentTo(intent);
            updateEditTextBodyVisible(View.GONE);
        } else {
            // Both praise types call the same task, and the result comes back through
            // getNewFavortData.
            if (praiseType.equals("1")) {
                mvpPresenter.doFavortTask(mrId);
            } else if (praiseType.equals("2")) {
                mvpPresenter.doFavortTask(mrId);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_tv:
                // The checks run in order: empty or whitespace-only text shows a toast; a fast
                // repeat tap is ignored; a logged-out user is sent to log in. Only after all three
                // does the trimmed text go to the presenter.
                if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                    Toast.makeText(getContext(), "评论内容不能为空...", Toast.LENGTH_SHORT).show();
                } else if (!TimeUtils.isFastDoubleClick()) {
                    if (!UserUtils.isUserLogin()) {
                        //未登录
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        ((MainActivity) getActivity()).intentTo(intent);
                        updateEditTextBodyVisible(View.GONE);
                    } else {
                        // The box is hidden but the text is not cleared here. getNewCommentData
                        // clears it, and only when the comment succeeds.
                        mcText = editText.getText().toString().trim();
                        mvpPresenter.doAddCommentTask(mrId, mcText, mcReplyuId);
                        updateEditTextBodyVisible(View.GONE);
                    }
                }
                break;

        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {

        Log.d("LoginEvent", "hot");
        // Either login state change redraws every row so the list can rebind for the new user.
        // Events that arrive before initData has run are ignored.
        if (isShow) {
            if (event.getLogin_type().equals(LoginEvent.LOGIN_IN)) {
                circleAdapter.notifyDataSetChanged();
            } else if (event.getLogin_type().equals(LoginEvent.LOGIN_OUT)) {
                circleAdapter.notifyDataSetChanged();
            }
        }

    }




    @Override
    public void showLoading() {
        ((MainActivity)getActivity()).setProgress();
    }

    @Override
    public void showLoading(String tip) {
        ((MainActivity)getActivity()).setProgress(tip);
    }

    @Override
    public void hideLoading() {
        ((MainActivity)getActivity()).setCloseProgress();
    }

    @Override
    public void getNewData(List<CircleModel> tempList) {
        // The list is refilled in place, not replaced, so the adapter keeps pointing to
        // circleModelList.
        circleModelList.clear();
        circleModelList.addAll(tempList);
        circleAdapter.setNewData(circleModelList);
        // Drops any end-of-feed footer and turns load-more back on, because a fresh first page
        // means later pages may exist again.
        circleAdapter.removeAllFooterView();

        //设置可以加载
        smartRefreshLayout.setLoadmoreFinished(false);
        circleAdapter.notifyDataSetChanged();
    }

    @Override
    public void getLoadMoreData(List<CircleModel> tempList) {
        // Appends the next page after the rows already shown, while page keeps the number that was
        // just loaded.
        circleAdapter.addData(tempList);
        circleAdapter.notifyDataSetChanged();
    }

    @Override
    public void setEmptyView() {
        // Load-more is turned off while the empty view is shown.
        smartRefreshLayout.setLoadmoreFinished(true);
        LinearLayout emptyView = (LinearLayout) getActivity().getLayoutInflater
                ().inflate(R.layout.empty_video_layout, (ViewGroup) recyclerView.getParent(), false);
        emptyView.setLayoutParams(new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        // Puts the message 120 dp below the top of the list area.
        emptyView.setPadding(0, ConvertUtils.dp2px(getActivity(), 120), 0, 0);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the empty view reloads page 1 of the posts with false as the last
                // argument. It does not reload the banner.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        mvpPresenter.getSquareDataTask(page, perPage, false);
                    }
                });

            }
        });

        circleAdapter.setEmptyView(emptyView);

        // Called with true, which is meant to keep the banner header on screen together with the
        // empty view.
        circleAdapter.setHeaderAndEmpty(true);
        circleAdapter.notifyDataSetChanged();


    }

    @Override
    public void setErrorView() {
        smartRefreshLayout.setLoadmoreFinished(true);
        LinearLayout errorView = (LinearLayout) getActivity().getLayoutInflater
                ().inflate(R.layout.error_layout, (ViewGroup) recyclerView.getParent(), false);
        errorView.setLayoutParams(new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        errorView.setPadding(0, ConvertUtils.dp2px(getActivity(), 120), 0, 0);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        // Unlike the empty view, a retry from the error view passes true as the
                        // last argument and reloads the banner ads as well.
                        mvpPresenter.getSquareDataTask(page, perPage, true);
                        mvpPresenter.getAdsDataTask("12");
                    }
                });
            }
        });

        circleAdapter.setEmptyView(errorView);

        circleAdapter.setHeaderAndEmpty(true);
        circleAdapter.notifyDataSetChanged();
    }

    @Override
    public void setEndView() {
        circleAdapter.removeAllFooterView();
        // The footer is inflated on the first call only, and removeAllFooterView stops it from
        // being added twice.
        if (notLoadingView == null) {
            notLoadingView = LayoutInflater.from(getActivity()).inflate(R.layout.not_loading, (ViewGroup) recyclerView.getParent(), false);
        }
        circleAdapter.addFooterView(notLoadingView);
        smartRefreshLayout.setLoadmoreFinished(true);
    }

    @Override
    public void getNewFavortData(CircleModel tempModel) {
        // Replaces the whole liked post with the model the server returned, at index floorPosition
        // - 1.
        circleModelList.set(floorPosition - 1, tempModel);
        circleAdapter.notifyDataSetChanged();
    }

    @Override
    public void getNewCommentData(CommentItem tempModel) {

        // The new comment is added to the end of the target post's comment list, whether it is a
        // plain comment or a reply.
        List<CommentItem> comment = circleModelList.get(floorPosition - 1).getComment();
        if (sendType.equals("2")) {
            comment.add(comment.size(), tempModel);
        } else if (sendType.equals("3")) {
            comment.add(comment.size(), tempModel);
        }
        circleAdapter.notifyDataSetChanged();
        //清空评论内容和hint
        editText.setText("");
        editText.setHint("说点什么...(禁止留言联系方式，请发送私信)");
        // Sets the box back to plain-comment mode, so the next send without a replyFloor call is
        // not sent as a reply.
        mcReplyuId = "";
        //还原
        sendType = "2";
        mcText = "";
    }

    @Override
    public void successDeleteRelease() {
        //成功删除
        circleModelList.remove(floorPosition - 1);
        circleAdapter.notifyDataSetChanged();
    }

    @Override
    public void successDeleteComment() {
        // Uses floorPosition and commentPosition as deleteFloor left them, so a reply or like
        // started before this response arrives would change which post this call reads.
        List<CommentItem> comment = circleModelList.get(floorPosition - 1).getComment();
        comment.remove(commentPosition);
        circleAdapter.notifyDataSetChanged();
    }

    @Override
    public void getAdsData(List<BannerModel> tempList) {
        bannerLists.clear();
        bannerLists.addAll(tempList);
        // The banner is bound again because the list contents changed.
        banner.setPages(new CBViewHolderCreator<BannerHolderView>() {
            @Override
            public BannerHolderView createHolder() {
                return new BannerHolderView();
            }
        }, bannerLists);
        // With no ads, the whole banner area is hidden.
        if (bannerLists.isEmpty() || bannerLists.size() == 0) {
            //没有广告时隐藏轮播
            banner_rl.setVisibility(View.GONE);

        } else {

            banner_rl.setVisibility(View.VISIBLE);
            title.setText(bannerLists.get(0).getCa_title());
            // Looping is turned on only when there are at least two banners. A single banner stays
            // still.
            if (bannerLists.size() == 1) {
                banner.setCanLoop(false);
            } else {
                banner.setCanLoop(true);
            }

        }
    }
}
