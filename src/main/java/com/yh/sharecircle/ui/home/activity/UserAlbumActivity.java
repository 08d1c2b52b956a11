/*
 * Shows one user's album as a paged vertical list under a header that holds the user's avatar,
 * name and an ad banner. The user's id, name and avatar come from the launching intent in
 * initData, which also sends the first album-page request and the ad request; initView then wires
 * the list, the pull-to-refresh and load-more gestures and the header. The presenter reports back
 * through the UserAlbumView callbacks below, which replace or append list items, show empty, error
 * or end markers, and fill the banner. The page counter, the item list and the banner list are
 * shared between these callbacks and the gesture handlers.
 */
package com.yh.sharecircle.ui.home.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.mylibrary.utils.ConvertUtils;
import com.mylibrary.utils.ImageLoadUtil;
import com.mylibrary.utils.TimeUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yh.sharecircle.R;
import com.yh.sharecircle.adapter.BannerHolderView;
import com.yh.sharecircle.bigphoto.BigPhotoActivity;
import com.yh.sharecircle.model.BannerModel;
import com.yh.sharecircle.model.CircleModel;
import com.yh.sharecircle.mvp.base.MvpActivity;
import com.yh.sharecircle.mvp.presenter.UserAlbumPresenter;
import com.yh.sharecircle.mvp.view.UserAlbumView;
import com.yh.sharecircle.ui.home.adapter.UserAlbumAdapter;
import com.yh.sharecircle.widget.statusBar.StatusBarUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class UserAlbumActivity extends MvpActivity<UserAlbumPresenter> implements View.OnClickListener, UserAlbumView {

    /**
     * Intent extra key under which the tapped album item's mr_id is passed to the detail screen.
     */
    public static String MR_ID = "MR_ID";

    private TextView cancel_tv;
    private TextView title;
    private TextView title_tv;
    private RelativeLayout common_head;
    private RelativeLayout.LayoutParams layoutParams;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Backing list given to the adapter; getNewData clears and refills it in place, and item
     * clicks read the tapped entry from it by position.
     */
    public List<CircleModel> circleModelList = new ArrayList<>();
    private UserAlbumAdapter circleAdapter;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * End-of-list footer, inflated once on the first setEndView and reused after that.
     */
    private View notLoadingView;
    private Handler handler = new Handler();
    /**
     * 1-based page number; refresh and retry reset it to 1, and load-more increments it before
     * requesting.
     */
    private int page = 1;
    /**
     * Items asked for per page request.
     */
    private int perPage = 14;
    private boolean isEnd = false;

    private LinearLayout avatar_ll;
    private ImageView avatar_img;
    private TextView avatar_name_tv;
    private RelativeLayout banner_rl;
    private ConvenientBanner banner;
    private Type bannerType = new TypeToken<List<BannerModel>>() {
    }.getType();
    /**
     * Banner data list, filled in place by getAdsData so that the banner pages, the page-change
     * title and the click handler all read the same list.
     */
    private List<BannerModel> bannerLists = new ArrayList<>();

    private String mu_id;
    private String mu_name;
    private String mu_avatar;

    @Override
    protected void setStatusBar() {
        super.setStatusBar();
        StatusBarUtil.immersive(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-scroll starts on every resume with a 4000 ms interval and is stopped in onPause, so
        // the banner only turns while the screen is in the foreground.
        banner.startTurning(4000);
    }

    @Override
    public void onPause() {
        super.onPause();
        banner.stopTurning();
    }

    @Override
    protected UserAlbumPresenter createPresenter() {
        return new UserAlbumPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_album);
        // initData must run first because initView reads mu_name for the title bar.
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        mu_id = intent.getStringExtra(UserInfoActivity.USER_ID);
        mu_name = intent.getStringExtra(UserInfoActivity.USER_NAME);
        mu_avatar = intent.getStringExtra(UserInfoActivity.USER_AVATAR);
        // Asks for the first page of this user's album; the error-view retry sends the same
        // request with the last flag set to true instead.
        mvpPresenter.getUserAlbumDataTask(mu_id, page, perPage,false);
        mvpPresenter.getAdsDataTask("11");
    }

    private void initView() {
        cancel_tv = findViewById(R.id.cancel_tv);
        cancel_tv.setOnClickListener(this);

        common_head = findViewById(R.id.common_head);
        // Kept so the scroll listener can change the top bar's margin and height in place.
        layoutParams = (RelativeLayout.LayoutParams) common_head.getLayoutParams();

        title_tv = findViewById(R.id.title_tv);
        title_tv.setText(mu_name);

        recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        circleAdapter = new UserAlbumAdapter(circleModelList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(circleAdapter);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, final int position) {
                // The fast-double-click guard drops a quick repeat tap, so one tap opens only one
                // detail screen.
                if (!TimeUtils.isFastDoubleClick()) {
                    Intent intent = new Intent(UserAlbumActivity.this, UserAlbumWithAvatarDetailActivity.class);
                    intent.putExtra(MR_ID, circleModelList.get(position).getMr_id());
                    intentTo(intent);
                }
            }
        });

        // Switches the top bar's look by scroll position: while item 0 (the header with avatar and
        // banner) is the first visible item, the status bar stays immersive and the bar is
        // transparent; once it scrolls away, status bar and bar both take the status_bar color.
        // Both branches set the same top margin (status bar height) and 40 dp height.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                if (firstVisibleItem == 0) {
                    StatusBarUtil.immersive(UserAlbumActivity.this);
                    layoutParams.topMargin = StatusBarUtil.getStatusBarHeight(UserAlbumActivity.this);
                    layoutParams.height = ConvertUtils.dp2px(UserAlbumActivity.this, 40);
                    common_head.setBackgroundColor(getResources().getColor(R.color.transparent));
                } else {
                    StatusBarUtil.setColor(UserAlbumActivity.this, getResources().getColor(R.color.status_bar), 0);
                    layoutParams.topMargin = StatusBarUtil.getStatusBarHeight(UserAlbumActivity.this);
                    layoutParams.height = ConvertUtils.dp2px(UserAlbumActivity.this, 40);
                    common_head.setBackgroundColor(getResources().getColor(R.color.status_bar));
                }
            }
        });

        smartRefreshLayout = findViewById(R.id.smartRefreshLayout);
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        // Leaves the list touchable while a refresh or load-more is running.
        smartRefreshLayout.setDisableContentWhenRefresh(false);
        smartRefreshLayout.setDisableContentWhenLoading(false);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // After a 1500 ms delay, page resets to 1 and both the album and ad requests go
                // out again; the refresh indicator is closed right after the requests are sent,
                // not when their results arrive.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        mvpPresenter.getUserAlbumDataTask(mu_id, page, perPage,false);
                        mvpPresenter.getAdsDataTask("11");
                        refreshlayout.finishRefresh();
                    }
                }, 1500);
            }
        });

        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The counter moves forward before the request, so with 14 items per page
                        // the first load-more asks for page 2, the next for page 3.
                        page += 1;
                        mvpPresenter.getUserAlbumDataTask(mu_id, page, perPage,false);
                        refreshlayout.finishLoadmore();
                    }
                }, 1500);
            }
        });

        // Inflated with the list as parent only for layout params (not attached), then handed to
        // the adapter as its header.
        View headView = LayoutInflater.from(this).inflate(R.layout.user_album_head_layout, recyclerView, false);
        circleAdapter.addHeaderView(headView);
        avatar_ll = headView.findViewById(R.id.avatar_ll);
        avatar_img = headView.findViewById(R.id.avatar_img);
        // Tapping the avatar opens the large photo viewer with a one-element list holding the
        // avatar URL under "image_urls".
        avatar_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TimeUtils.isFastDoubleClick()) {

                    ArrayList<String> url = new ArrayList<>();
                    url.add(mu_avatar);
                    Intent bigPhotoIntent = new Intent(UserAlbumActivity.this, BigPhotoActivity.class);
                    bigPhotoIntent.putExtra("image_urls", url);
                    intentTo(bigPhotoIntent);
                }
            }
        });
        avatar_name_tv = headView.findViewById(R.id.avatar_name_tv);

        banner_rl = headView.findViewById(R.id.banner_rl);
        banner = (ConvenientBanner) headView.findViewById(R.id.banner);
        title = headView.findViewById(R.id.title);
        // The banner first gets the empty shared list; getAdsData sets the pages again once ads
        // are in.
        banner.setPages(new CBViewHolderCreator<BannerHolderView>() {
            @Override
            public BannerHolderView createHolder() {
                return new BannerHolderView();
            }
        }, bannerLists);
        banner.setPageIndicator(new int[]{R.drawable.point_disable, R.drawable.point_unable});
        banner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        // The title is only set when the list holds at least one banner, so get(0) is never called
        // on an empty list.
        if (!(bannerLists.isEmpty() && bannerLists.size() == 0)) {
            title.setText(bannerLists.get(0).getCa_title());
        }
        banner.setOnItemClickListener(new com.bigkoo.convenientbanner.listener.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                // Opens the ad's link with a VIEW intent only when the URL is non-empty and
                // matches a letters-only scheme, then "://", then no whitespace; other ads do
                // nothing when tapped.
                if (!TextUtils.isEmpty(bannerLists.get(position).getCa_web_url()) &&
                        Pattern.matches("[a-zA-z]+://[^\\s]*", bannerLists.get(position).getCa_web_url())) {

                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(bannerLists.get(position).getCa_web_url()));
                    startActivity(intent);
                }
            }
        });

        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the caption under the banner in step with the page now shown, using the
                // page position as an index into bannerLists.
                title.setText(bannerLists.get(position).getCa_title());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only cancel_tv is registered with this listener, and it closes the screen.
        switch (view.getId()) {
            case R.id.cancel_tv:
                closeActivity();
                break;
        }
    }

    @Override
    public void getNewData(List<CircleModel> tempList) {
        circleModelList.clear();
        circleModelList.addAll(tempList);
        circleAdapter.setNewData(circleModelList);
        circleAdapter.removeAllFooterView();
        smartRefreshLayout.setLoadmoreFinished(false);
        circleAdapter.notifyDataSetChanged();
    }

    @Override
    public void getLoadMoreData(List<CircleModel> tempList) {
        // Appends the next page after the existing items through the adapter, leaving footers and
        // the load-more state unchanged.
        circleAdapter.addData(tempList);
        circleAdapter.notifyDataSetChanged();
    }

    @Override
    public void setEmptyView() {
        smartRefreshLayout.setLoadmoreFinished(true);
        LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.empty_video_layout, (ViewGroup) recyclerView.getParent(), false);
        view.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        view.setPadding(0, ConvertUtils.dp2px(this, 120), 0, 0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posting to the list defers the reset and request until after the click handler
                // has returned, on the UI thread.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        mvpPresenter.getUserAlbumDataTask(mu_id, page, perPage,false);
                    }
                });
            }
        });
        circleAdapter.setEmptyView(view);
        circleAdapter.setHeaderAndEmpty(true);
        circleAdapter.notifyDataSetChanged();
    }

    @Override
    public void setErrorView() {
        smartRefreshLayout.setLoadmoreFinished(true);
        LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.error_layout, (ViewGroup) recyclerView.getParent(), false);
        view.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        view.setPadding(0, ConvertUtils.dp2px(this, 120), 0, 0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        mvpPresenter.getUserAlbumDataTask(mu_id, page, perPage,true);
                    }
                });
            }
        });
        circleAdapter.setEmptyView(view);
        circleAdapter.setHeaderAndEmpty(true);
        circleAdapter.notifyDataSetChanged();
    }

    @Override
    public void setEndView() {
        // Removing footers first means the end marker is never added twice when this is called
        // again.
        circleAdapter.removeAllFooterView();
        if (notLoadingView == null) {
            notLoadingView = LayoutInflater.from(this).inflate(R.layout.not_loading, (ViewGroup) recyclerView.getParent(), false);
        }
        circleAdapter.addFooterView(notLoadingView);
        // Stops further load-more gestures; getNewData turns them back on.
        smartRefreshLayout.setLoadmoreFinished(true);
    }

    @Override
    public void getAdsData(List<BannerModel> tempList) {
        avatar_ll.setVisibility(View.VISIBLE);
        avatar_name_tv.setText(mu_name);
        ImageLoadUtil.loadImageView(mu_avatar, avatar_img, R.drawable.detail_avatar_secret);

        bannerLists.clear();
        bannerLists.addAll(tempList);
        banner.setPages(new CBViewHolderCreator<BannerHolderView>() {
            @Override
            public BannerHolderView createHolder() {
                return new BannerHolderView();
            }
        }, bannerLists);
        // No ads hides the whole banner block; one ad shows it without looping; two or more loop.
        // For example, three ads show the block with the first ad's title and looping on.
        if (bannerLists.isEmpty() && bannerLists.size() == 0) {
            banner_rl.setVisibility(View.GONE);
        } else {
            banner_rl.setVisibility(View.VISIBLE);
            title.setText(bannerLists.get(0).getCa_title());
            if (bannerLists.size() == 1) {
                banner.setCanLoop(false);
            } else {
                banner.setCanLoop(true);
            }
        }
    }
}
