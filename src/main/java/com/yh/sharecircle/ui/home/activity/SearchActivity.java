/*
 * Searches users by keyword and shows them in a list that grows page by page through load-more.
 * Tapping the search button stores the trimmed keyword, resets page to 1 and starts taskSearchData
 * on a new thread. That runnable builds the endpoint URL and calls getSearchData, which sends
 * keyword, user id, page and perPage as one AES-encrypted form field and decrypts the reply. A
 * page-1 reply replaces searchModelList and later pages append to it. A reply shorter than perPage
 * sets isEnd, which the load-more handler reads to add an end footer. Tapping a row opens that
 * user's profile, or the login screen when nobody is logged in.
 */
package com.yh.sharecircle.ui.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.mylibrary.utils.ConvertUtils;
import com.mylibrary.utils.TimeUtils;
import com.mylibrary.widget.edittext.ClearEditText;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.yh.sharecircle.R;
import com.yh.sharecircle.activity.BaseActivity;
import com.yh.sharecircle.model.UserModel;
import com.yh.sharecircle.ui.home.adapter.SearchAdapter;
import com.yh.sharecircle.utils.CommonUtils;
import com.yh.sharecircle.utils.UserUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener {


    private TextView cancel_tv, search_tv;
    private ClearEditText search_clearEditText;
    private RecyclerView recyclerView;
    private SmartRefreshLayout smartRefreshLayout;
    private LinearLayoutManager layoutManager;
    private SearchAdapter searchAdapter;
    /**
     * Footer that marks the end of results; inflated on first need and reused each time it is
     * added again.
     */
    private View notLoadingView;


    /**
     * 1-based page number sent with each request. A new search or an empty-view retry resets it to
     * 1, and a failed later page steps it back by one.
     */
    private int page = 1;
    /**
     * Page size asked of the server; a reply with fewer rows than this is taken as the last page.
     */
    private int perPage = 20;
    private Gson gson = new GsonBuilder().create();
    /**
     * Created during activity construction, so it is bound to that thread's looper; network
     * callbacks post the progress dialog through it.
     */
    private Handler handler = new Handler();
    /**
     * Gson target type for a JSON array of UserModel, built with TypeToken because a generic List
     * type has no class literal.
     */
    private Type searchModelsType = new TypeToken<List<UserModel>>() {
    }.getType();

    /**
     * Set by each successful reply: true when that reply held fewer than perPage users, including
     * none.
     */
    private boolean isEnd = false;
    /**
     * The adapter is built over this list, so row positions in the click handler index straight
     * into it.
     */
    public List<UserModel> searchModelList = new ArrayList<>();
    /**
     * Trimmed text captured when search is tapped; load-more and retries reuse it even if the
     * field has changed since.
     */
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
    }

    private void initView() {
        cancel_tv = (TextView) findViewById(R.id.cancel_tv);
        cancel_tv.setOnClickListener(this);
        search_tv = (TextView) findViewById(R.id.search_tv);
        search_tv.setOnClickListener(this);
        search_clearEditText = (ClearEditText) findViewById(R.id.search_clearEditText);
        // Focuses the field and opens the keyboard so typing can start at once.
        search_clearEditText.requestFocus();
        CommonUtils.showSoftInput(search_clearEditText.getContext(), search_clearEditText);
        search_clearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button looks active while the field holds any character, spaces included;
                // onClick still rejects input that trims to nothing.
                if (s.length() > 0) {
                    search_tv.setBackground(getResources().getDrawable(R.drawable.comment_bg_yes));
                    search_tv.setTextColor(getResources().getColor(R.color.white));
                } else {
                    search_tv.setBackground(getResources().getDrawable(R.drawable.comment_bg_no));
                    search_tv.setTextColor(getResources().getColor(R.color.card_date));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        searchAdapter = new SearchAdapter(searchModelList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(searchAdapter);

        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

                // Taps that TimeUtils.isFastDoubleClick flags are dropped, so a quick double tap
                // opens only one screen.
                if (!TimeUtils.isFastDoubleClick()) {
                    if (UserUtils.isUserLogin()) {
                        Intent intent = new Intent(SearchActivity.this, UserInfoActivity.class);
                        // Reads the id from searchModelList at the tapped position, the same list
                        // the adapter shows.
                        intent.putExtra(UserInfoActivity.USER_ID, searchModelList.get(position).getMu_id());
                        intentTo(intent);
                    } else {
                        intentTo(new Intent(SearchActivity.this, LoginActivity.class));
                    }
                }
            }
        });


        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefreshLayout);
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        smartRefreshLayout.setDisableContentWhenRefresh(false);//刷新的时候不禁止列表的操作
        smartRefreshLayout.setDisableContentWhenLoading(false);//加载数据的时候不禁止列表的操作
        // Pull-to-refresh stays off. Load-more also starts off and is only turned on by the first
        // search in onClick.
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableLoadmore(false);


        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(final RefreshLayout refreshlayout) {
                // The next page is requested 1000 ms after load-more fires, on the thread that
                // owns the layout.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Incremented before the request so getSearchData sends the new number;
                        // after page 1 this sends page 2.
                        page++;
                        new Thread(taskSearchData).start();

                        // The spinner closes at once. isEnd read here is whatever the latest
                        // finished reply set, because the request just started runs on another
                        // thread.
                        refreshlayout.finishLoadmore();
                        //暂无更多数据处理
                        if (isEnd) {
                            if (notLoadingView == null) {
                                notLoadingView = getLayoutInflater().inflate(R.layout.not_loading, (ViewGroup) recyclerView.getParent(), false);
                            }
                            searchAdapter.addFooterView(notLoadingView);
                            // Once the end is reached, the footer is shown and load-more is marked
                            // finished. A new page-1 reply clears both.
                            refreshlayout.setLoadmoreFinished(true);
                        }
                    }
                }, 1000);
            }
        });




    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_tv:
                closeActivity();
                break;
            case R.id.search_tv:
                // Input that is empty after trimming only shows a prompt and sends no request.
                if (search_clearEditText.getText().toString().trim().length() == 0) {
                    Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
                } else {
                    keyword = search_clearEditText.getText().toString().trim();
                    // A new search starts from page 1, so its reply replaces the old list instead
                    // of appending to it.
                    page = 1;
                    new Thread(taskSearchData).start();

                    smartRefreshLayout.setEnableLoadmore(true);
                    // The keyboard is hidden once a search starts.
                    CommonUtils.hideSoftInput(search_clearEditText.getContext(), search_clearEditText);
                }

                break;
            default:
                break;
        }
    }


    /**
     * Sends one request for the current keyword and page to path and applies the reply to the
     * list. The page, keyword and isEnd fields are read or written here, so each call acts on
     * whatever values they hold at that moment.
     */
    public void getSearchData(String path) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("keyword", keyword);
            jsonObject.put("uId", UserUtils.getUserId());
            jsonObject.put("page", page);
            jsonObject.put("perPage", perPage);
        } catch (JSONException e) {
            e.printStackTrace();

        }
        // The JSON with keyword, uId, page and perPage is AES-encrypted and sent as the single
        // form parameter named data.
        String data = AesEncryptionUtil.encrypt(jsonObject.toString(), "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER");

        OkHttpUtils.post()
                .addParams("data", data)
                .getParams()
                .url(path)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // Posted through handler so the dialog is shown on the thread that owns
                        // the views; only page 1 shows it, and later pages show only the load-more
                        // spinner.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                if (page == 1)
                                    setProgress("搜索中...");

                            }
                        });

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        setCloseProgress();
                        // a failed later page is asked again by the next load-more
                        if (page > 1) page--;
                        Toast.makeText(SearchActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        setCloseProgress();
                        try {

                            // The reply body is AES-encrypted JSON. A decrypted reply that is not
                            // valid JSON, or lacks code, data or list, ends in the catch below.
                            JSONObject jsonObject = new JSONObject(AesEncryptionUtil.decrypt(response, "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER"));
                            int code = jsonObject.getInt("code");
                            System.out.println("code:" + code);
                            // Only code 0 is treated as success; any other code leaves the list
                            // unchanged and shows the server's message field.
                            if (code == 0) {
                                JSONObject json = jsonObject.getJSONObject("data");
                                JSONArray list = json.getJSONArray("list");
                                List<UserModel> tempList = new ArrayList<UserModel>();
                                tempList = gson.fromJson(list.toString(), searchModelsType);

                                // With perPage 20, a reply of 20 users leaves isEnd false, while 7
                                // or 0 users set it true.
                                if (tempList.isEmpty() || tempList.size() <= 0) {//空数据处理
                                    isEnd = true;
                                } else {
                                    if (tempList.size() < perPage) {//最后一页
                                        isEnd = true;
                                    } else {
                                        isEnd = false;
                                    }

                                }

                                // Page 1 replaces the list and clears the end footer and finished
                                // flag left by an earlier search.
                                if (page == 1) {
                                    searchModelList.clear();
                                    searchModelList.addAll(tempList);
                                    searchAdapter.setNewData(searchModelList);
                                    searchAdapter.removeAllFooterView();
                                    smartRefreshLayout.setLoadmoreFinished(false);
                                    searchAdapter.notifyDataSetChanged();
                                    // No users at all: load-more is marked finished and an empty
                                    // view saying there are no users is shown about 120 dp from
                                    // the top.
                                    if (searchModelList.size() == 0 && searchModelList.isEmpty()) {// 暂无数据
                                        smartRefreshLayout.setLoadmoreFinished(true);

                                        LinearLayout emptyView = (LinearLayout) getLayoutInflater()
                                                .inflate(R.layout.empty_video_layout, (ViewGroup) recyclerView.getParent(), false);
                                        emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                        emptyView.setPadding(0, ConvertUtils.dp2px(SearchActivity.this, 120), 0, 0);
                                        ((TextView) emptyView.findViewById(R.id.empty_text)).setText("暂无用户~~");
                                        // Tapping the empty view repeats the search from page 1
                                        // with the same stored keyword.
                                        emptyView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                recyclerView.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        page = 1;
                                                        new Thread(taskSearchData).start();
                                                    }
                                                });
                                            }
                                        });
                                        searchAdapter.setEmptyView(emptyView);
                                        searchAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // Later pages append, so the list grows by up to perPage rows
                                    // on each load-more.
                                    searchAdapter.addData(tempList);
                                    searchAdapter.notifyDataSetChanged();
                                }
                            } else {
                                if (page > 1) page--;
                                Toast.makeText(AppUtils.getAppContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure is handled like a non-zero code: page rolls back and
                            // a generic failure toast is shown.
                            if (page > 1) page--;
                            Toast.makeText(SearchActivity.this, "搜索失败", Toast.LENGTH_SHORT).show();
                        }


                    }
                });

    }

    /**
     * Every search, load-more and empty-view retry starts this on a new Thread rather than on the
     * UI thread.
     */
    Runnable taskSearchData = new Runnable() {
        @Override
        public void run() {
            getDnsSearch();
        }
    };

    private void getDnsSearch() {
        // The host is read from MainActivity.DOMAIN at call time, so each request uses the domain
        // MainActivity holds at that moment.
        String curDomain = MainActivity.DOMAIN;

        // The URL is HOST_HTTP, the domain, HOST_PORT and the search path joined with no separator
        // added here.
        getSearchData(Constant.HOST_HTTP + curDomain + Constant.HOST_PORT + "/api/users/search");
    }

}
