/*
 * Shows a paged four-column grid of apps with a banner header, both filled from one AES-encrypted
 * POST whose response carries the app list and the banner ads. initData, pull-to-refresh,
 * load-more and the tap-to-retry views each start taskApp on a new thread. taskApp builds the URL
 * from MainActivity.DOMAIN and calls getAppData. onResponse decrypts and parses the reply with
 * Gson. It then replaces appModels on page 1 or appends on later pages, and always rebuilds the
 * banner. The fields page and isEnd carry paging state between the handlers: load-more raises page
 * before fetching, and each response sets isEnd from the batch size.
 */
package com.yh.sharecircle.ui.home.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mylibrary.Constant;
import com.mylibrary.okhttputils.OkHttpUtils;
import com.mylibrary.okhttputils.callback.StringCallback;
import com.mylibrary.utils.AesEncryptionUtil;
import com.mylibrary.utils.AppUtils;
import com.mylibrary.widget.recyclerviewDecoration.GridSpacingItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yh.sharecircle.R;
import com.yh.sharecircle.activity.BaseFragment;
import com.yh.sharecircle.adapter.BannerHolderView;
import com.yh.sharecircle.model.AppModel;
import com.yh.sharecircle.model.BannerModel;
import com.yh.sharecircle.ui.home.activity.AppDetailsActivity;
import com.yh.sharecircle.ui.home.activity.MainActivity;
import com.yh.sharecircle.ui.home.adapter.AppIconAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppFragment extends BaseFragment {
    private AppIconAdapter appAdapter;
    private RecyclerView app_child_re;
    private GridLayoutManager gridLayoutManager;
    private SmartRefreshLayout app_child_smartRefreshLayout;
    /**
     * The same list object is handed to AppIconAdapter in initView, so clearing and refilling it
     * on page 1 changes what the grid shows; item clicks also index it by position.
     */
    private List<AppModel> appModels=new ArrayList<>();
    private Gson gson = new GsonBuilder().create();
    /**
     * TypeToken keeps the generic element type so Gson builds a List of AppModel (and below, of
     * BannerModel) instead of untyped maps.
     */
    private Type appType = new TypeToken<List<AppModel>>() {}.getType();
    private Type bannerType = new TypeToken<List<BannerModel>>() {}.getType();
    /**
     * page is 1-based. Page 1 means replace the list and later pages mean append. taskApp reads it
     * on its worker thread when the request body is built.
     */
    private int page=1;
    /**
     * perPage is sent to the server and is also the end-of-data threshold: any batch smaller than
     * 20 sets isEnd.
     */
    private int perPage=20;
    /**
     * Written by onResponse and read by the next load-more, which then shows the footer instead of
     * fetching.
     */
    private boolean isEnd=false;
    /**
     * Inflated once on the first end-of-list and reused each later time the footer is added.
     */
    private View notLoadingView;
    private ConvenientBanner banner;
    /**
     * Reassigned to a new list on every successful response, so the click and page listeners read
     * this field rather than a captured list.
     */
    private List<BannerModel> bannerLists=new ArrayList<>();
    private View common_head;
    private RelativeLayout banner_rl;
    private TextView banner_tv;
    /**
     * A static Handler made with no Looper argument binds to the looper of the thread that first
     * loads this class; onBefore posts the progress call through it.
     */
    private static Handler handler = new Handler();
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app;
    }

    @Override
    protected void initData() {

        // The first fetch runs off the UI thread with page still 1, so its response replaces the
        // list.
        new Thread(taskApp).start();
    }

    @Override
    protected void initView(LayoutInflater inflater, View view) {
        app_child_re = view.findViewById(R.id.app_child_re);
        // Four columns, vertical, not reversed; the span count 4 matches the spacing decoration
        // below.
        gridLayoutManager = new GridLayoutManager(getContext(),4,RecyclerView.VERTICAL,false);
        app_child_re.setLayoutManager(gridLayoutManager);
        // Spacing of 5 between the 4 columns, with edge spacing included.
        app_child_re.addItemDecoration(new GridSpacingItemDecoration(4, 5, true));
        appAdapter=new AppIconAdapter(appModels);
        app_child_re.setAdapter(appAdapter);
        app_child_re.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getContext(), AppDetailsActivity.class);
                // Only the app's ma_id is passed to the detail screen, which is started through
                // MainActivity.intentTo.
                intent.putExtra("ma_id",appModels.get(position).getMa_id());
                ((MainActivity)getActivity()).intentTo(intent);
            }
        });
        app_child_smartRefreshLayout =view.findViewById(R.id.app_child_smartRefreshLayout);
        app_child_smartRefreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        app_child_smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // After a 2 second delay, page is reset and the fetch starts. finishRefresh runs
                // right after the thread starts, so the header closes before the data arrives.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page=1;
                        new Thread(taskApp).start();
                        refreshlayout.finishRefresh();
                    }
                }, 2000);
            }
        });
        app_child_smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(final RefreshLayout refreshlayout) {
                // After 1 second the load-more indicator is closed first. isEnd, as left by the
                // last response, then decides whether to end paging or fetch the next page.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshlayout.finishLoadmore();
                        if(isEnd){
                            if (notLoadingView == null) {
                                notLoadingView = LayoutInflater.from(getContext()).inflate(R.layout.not_loading, (ViewGroup) app_child_re.getParent(), false);
                            }
                            // The footer plus setLoadmoreFinished(true) stop further load-more
                            // calls; a later page-1 response removes the footers and turns
                            // load-more back on.
                            appAdapter.addFooterView(notLoadingView);
                            refreshlayout.setLoadmoreFinished(true);
                        }else {
                            // page is bumped before the fetch. A failed later page steps it back,
                            // so the next load-more asks for that page again.
                            page++;
                            new Thread(taskApp).start();
                        }
                    }
                }, 1000);
            }
        });
        // Inflated against the RecyclerView's parent without attaching, then added as the adapter
        // header. The banner area stays hidden until a response contains ads.
        View bannerHeadView=inflater.inflate(R.layout.banner_head_layout,(ViewGroup)app_child_re.getParent(),false);
        appAdapter.addHeaderView(bannerHeadView);
        banner_rl = bannerHeadView.findViewById(R.id.banner_rl);
        banner_rl.setVisibility(View.GONE);
        banner = bannerHeadView.findViewById(R.id.banner);
        banner_tv=bannerHeadView.findViewById(R.id.title);
        // bannerLists is still empty here; the pages are set again with the parsed list in
        // onResponse.
        banner.setPages(new CBViewHolderCreator<BannerHolderView>() {
            @Override
            public BannerHolderView createHolder() {
                return new BannerHolderView();
            }
        }, bannerLists);
        // 设置两个点图片作为翻页指示器
        banner.setPageIndicator(new int[]{R.drawable.point_disable, R.drawable.point_unable});
        banner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
        // On first creation the list is empty, so the title is set here only if bannerLists
        // already holds ads when initView runs.
        if (!bannerLists.isEmpty()||bannerLists.size()!=0){
        banner_tv.setText(bannerLists.get(0).getCa_title());}
        banner.setOnItemClickListener(new com.bigkoo.convenientbanner.listener.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if(!TextUtils.isEmpty(bannerLists.get(position).getCa_web_url())){
                    String matches = "[a-zA-z]+://[^\\s]*";
                    String url = bannerLists.get(position).getCa_web_url();
                    boolean isUrl = Pattern.matches(matches, url);
                    if(isUrl) {
                        // ACTION_VIEW passes the URL to whichever app handles it, started through
                        // MainActivity.intentTo.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerLists.get(position).getCa_web_url()));
                        ((MainActivity)getActivity()).intentTo(intent);

                    }}
            }
        });
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position indexes bannerLists directly. This assumes the banner reports real data
                // positions, not looped positions.
                banner_tv.setText(bannerLists.get(position).getCa_title());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Each trigger starts this on a fresh Thread; it only resolves the URL and hands off to
     * getAppData, whose request reads page at that moment.
     */
    Runnable taskApp =new Runnable() {
        @Override
        public void run() {
            getDnsApp();
        }
    };
    //获得应用接口
    private void getAppData(String path){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", page);
            jsonObject.put("perPage", perPage);
            jsonObject.put("mcId","3");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Encrypted with the same two key arguments that onResponse passes to decrypt the reply.
        final String data = AesEncryptionUtil.encrypt(jsonObject.toString(), "REPLACE_ME_KEY_A", "REPLACE_ME_KEY_B");
        OkHttpUtils
                .post()
                .addParams("data",data)
                .getParams()
                .url(path)
                .build()
                .execute(new StringCallback() {
                             @Override
                             public void onBefore(Request request, int id) {
                                 super.onBefore(request, id);
                                 // The progress call is posted through the static handler, and is
                                 // skipped if the fragment has lost its activity by the time it
                                 // runs.
                                 handler.post(new Runnable() {
                                     @Override
                                     public void run() {
                                         if (getActivity() != null) ((MainActivity)getActivity()).setProgress();
                                     }
                                 });
                             }

                             @Override
                             public void onError(Call call, Exception e, int id) {
                                 // Once the fragment is detached there is no screen left to show.
                                 if (getActivity() == null) return;
                                 // An error view is shown only when the first page fails. Later
                                 // page failures step page back and close the progress.
                                 if(page==1){
                                     // The error view fills the list area, and tapping it resets
                                     // page to 1 and refetches from the first page.
                                     LinearLayout ll = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.error_layout, (ViewGroup) app_child_re.getParent(), false);
                                     ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                     ll.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View view) {
                                             app_child_re.post(new Runnable() {
                                                 @Override
                                                 public void run() {
                                                     page=1;
                                                     new Thread(taskApp).start();
                                                 }
                                             });
                                         }
                                     });
                                     appAdapter.setEmptyView(ll);
                                     appAdapter.notifyDataSetChanged();
                                 } else page--;
                                 ((MainActivity)getActivity()).setCloseProgress();

                             }

                             @Override
                             public void onResponse(String response, int id) {
                                 if (getActivity() == null) return;
                                 ((MainActivity)getActivity()).setCloseProgress();
                                 try {
                                     // A failed decrypt or malformed JSON goes to the
                                     // JSONException catch. In that case the list and banner stay
                                     // unchanged, and a later page is stepped back.
                                     JSONObject jsonObject = new JSONObject(AesEncryptionUtil.decrypt(response, "REPLACE_ME_KEY_A", "REPLACE_ME_KEY_B"));
                                     // Any code other than 0 shows the server's message as a toast
                                     // and leaves the list, the banner and page as they were.
                                     int code = jsonObject.getInt("code");
                                     if (code == 0) {
                                         List<AppModel> videoLists=new ArrayList<>();

                                         JSONObject json_data = jsonObject.getJSONObject("data");
                                         System.out.println(json_data);
                                         JSONArray hotList = json_data.getJSONArray("hotList");
                                         // Converts the hotList array into AppModel objects
                                         // through appType.
                                         videoLists = gson.fromJson(hotList.toString().trim(), appType);
                                         // Worked values: a batch of 20 gives isEnd false, 7 gives
                                         // isEnd true, and an empty batch also gives isEnd true.
                                         if(!videoLists.isEmpty()&&videoLists.size()>0){
                                             if (videoLists.size() < perPage) {
                                                 isEnd=true;
                                             }else isEnd=false;
                                         }else {
                                             isEnd=true;
                                         }

                                         if (page == 1) {
                                             //覆盖原有数据，下拉刷新数据
                                             appModels.clear();
                                             appModels.addAll(videoLists);
                                             // Sets the adapter to the same appModels list that
                                             // was just refilled.
                                             appAdapter.setNewData(appModels);
                                             appAdapter.removeAllFooterView();
                                             // Turns load-more back on in case an earlier
                                             // end-of-list switched it off, and the line above
                                             // drops the end footer.
                                             app_child_smartRefreshLayout.setLoadmoreFinished(false);
                                             appAdapter.notifyDataSetChanged();
                                             // An empty first page keeps load-more off and shows
                                             // an empty view with tap-to-retry.
                                             // setHeaderAndEmpty(true) keeps the banner header
                                             // visible above it.
                                             if(appModels.size()==0&&appModels.isEmpty()){
                                                 app_child_smartRefreshLayout.setLoadmoreFinished(true);
                                                 LinearLayout ll = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.empty_video_layout, (ViewGroup) app_child_re.getParent(), false);
                                                 ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                                 ll.setOnClickListener(new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View view) {
                                                         app_child_re.post(new Runnable() {
                                                             @Override
                                                             public void run() {
                                                                 page=1;
                                                                 new Thread(taskApp).start();
                                                             }
                                                         });
                                                     }
                                                 });
                                                 appAdapter.setEmptyView(ll);
                                                 appAdapter.setHeaderAndEmpty(true);
                                                 appAdapter.notifyDataSetChanged();
                                             }
                                         }    else {
                                             // Later pages are appended through the adapter;
                                             // nothing already shown is cleared.
                                             appAdapter.addData(videoLists);
                                             appAdapter.notifyDataSetChanged();

                                         }
                                         // Ads are read from every successful response, including
                                         // later pages, so the banner is rebuilt on each load-more
                                         // too.
                                         JSONObject imgAds = json_data.getJSONObject("ads");
                                         JSONArray ads = imgAds.getJSONArray("imgAds");
                                         bannerLists.clear();
                                         // The old list is cleared and the field then points at
                                         // Gson's new list; the listeners read the field, so they
                                         // see the new ads.
                                         bannerLists = gson.fromJson(ads.toString(), bannerType);
                                         // Pages are set again because the banner was built with
                                         // the earlier list object.
                                         banner.setPages(new CBViewHolderCreator<BannerHolderView>() {
                                             @Override
                                             public BannerHolderView createHolder() {
                                                 return new BannerHolderView();
                                             }
                                         },bannerLists);
                                         if (bannerLists.isEmpty()&&bannerLists.size()==0){
                                             banner_rl.setVisibility(View.GONE);
                                         }else {
                                             banner_rl.setVisibility(View.VISIBLE);
                                             banner_tv.setText(bannerLists.get(0).getCa_title());
                                             // With a single ad the banner does not loop; with two
                                             // or more it loops.
                                             if(bannerLists.size()==1){
                                                 banner.setCanLoop(false);
                                             }else { banner.setCanLoop(true);}
                                         }
                                     } else {
                                         // The toast uses the application context, so it can show
                                         // without an attached activity.
                                         Toast.makeText(AppUtils.getAppContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                     }
                                 } catch (JSONException e) {
                                     e.printStackTrace();
                                     if (page != 1) page--;
                                 }
                             }
                         }
                );
    }
    /**
     * MainActivity.DOMAIN is read on every call, so a changed domain takes effect on the next
     * fetch. The URL is HOST_HTTP + domain + HOST_PORT + "/api/apps/index".
     */
    private void getDnsApp() {
        String curDomain=MainActivity.DOMAIN;
        getAppData(Constant.HOST_HTTP + curDomain + Constant.HOST_PORT + "/api/apps/index");
    }
}
