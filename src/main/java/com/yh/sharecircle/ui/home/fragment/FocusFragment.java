/*
 * Shows a feed of posts from followed users, topped by an advertisement banner, and lets the user
 * comment on, reply to, like and delete posts. The fragment sends requests through a
 * CirclePresenter, which reports results back through the CircleView callbacks (getNewData,
 * getLoadMoreData, setEmptyView, getNewCommentData and so on). The adapter's EditTextDo callbacks
 * (replyFloor, deleteFloor, praiseFloor) first record the target in shared fields: floorPosition,
 * mrId, commentPosition, sendType and mcReplyuId. The later result callbacks read those fields to
 * find the item to patch, so a callback must set them before its request's result arrives. Login
 * state decides whether the feed or a login prompt is shown, and LoginEvent broadcasts switch
 * between the two.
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
import com.yh.sharecircle.model.FavortItem;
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

public class FocusFragment extends MvpFragment<CirclePresenter> implements EditTextDo ,View.OnClickListener,CircleView {

    /**
     * The same list object is handed to the adapter, so it is changed in place rather than
     * replaced, and notifyDataSetChanged is called after each change.
     */
    public List<CircleModel> circleModelList = new ArrayList<>();
    private TextView title;
    private ConvenientBanner banner;
    private RelativeLayout banner_rl;

    private Gson gson = new GsonBuilder().create();
    private Handler handler = new Handler();
    private Type circleModelsType = new TypeToken<List<CircleModel>>() {}.getType();

    private CircleAdapter circleAdapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private EditText editText;
    private LinearLayout edit_body_ll;

    private List<FavortItem> favortItemList;
    /**
     * Zero-based index, within the post's comment list, of the comment awaiting deletion;
     * successDeleteComment reads it.
     */
    private int commentPosition;
    private String mrId;
    /**
     * Feed position of the post being acted on; reads subtract one from it, so a value of 3
     * targets circleModelList index 2.
     */
    private int floorPosition;
    private TextView send_tv;

    /**
     * One-based page number for the feed request; it is reset to 1 on every full reload and
     * incremented on load-more.
     */
    private int page=1;
    private int perPage=10;
    private boolean isEnd=false;
    private SmartRefreshLayout smartRefreshLayout;

    private Type bannerType = new TypeToken<List<BannerModel>>() {}.getType();
    private List<BannerModel> bannerLists=new ArrayList<>();
    /**
     * "2" means a plain comment on a post and "3" a reply to a user; getNewCommentData resets it
     * to "2".
     */
    private String sendType="2";
    /**
     * Set once initData has run; onLoginEvent ignores events until then.
     */
    private boolean isShow=false;

    @Override
    public void onResume() {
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
    protected CirclePresenter createPresenter() {
        // Passing this as the view makes the presenter deliver its results to the callbacks in
        // this class.
        return new CirclePresenter(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        //注册EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        //解注册EventBus
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_focus;
    }

    @Override
    protected void initData() {

        // Ads are requested with the same argument on every load path, whether or not the user is
        // logged in.
        mvpPresenter.getAdsDataTask("9");


        // Only a logged-in user gets a feed request; otherwise the not-logged-in empty view takes
        // its place.
        if (UserUtils.isUserLogin()) {
            page=1;
            mvpPresenter.getFocusDataTask(page,perPage,false);
        }else {
            showNotLoginView();
        }

        isShow=true;
    }

    @Override
    protected void initView(LayoutInflater inflater, View view) {

        edit_body_ll = view.findViewById(R.id.edit_body_ll);
        editText =view.findViewById(R.id.editText);
        send_tv=view.findViewById(R.id.send_tv);
        send_tv.setOnClickListener(this);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button looks active only while the box holds at least one character; a
                // box with only spaces still looks active, and onClick rejects it later.
                if(s.length()>0){
                    send_tv.setBackground(getResources().getDrawable(R.drawable.comment_bg_yes));
                    send_tv.setTextColor(getResources().getColor(R.color.white));
                }else {
                    send_tv.setBackground(getResources().getDrawable(R.drawable.comment_bg_no));
                    send_tv.setTextColor(getResources().getColor(R.color.card_date));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        recyclerView = view.findViewById(R.id.recyclerview);
        layoutManager=new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        circleAdapter =new CircleAdapter(circleModelList,this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(circleAdapter);

        //解决点击空白处时隐藏评论框，和影藏键盘的问题
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result=false;
                // Returning true consumes the touch that closes the comment box, so the same tap
                // does not also scroll or click the list; while the box is hidden, touches pass
                // through.
                if (edit_body_ll.getVisibility() == View.VISIBLE) {
                    updateEditTextBodyVisible(View.GONE);
                    result=true;
                }
                return result;
            }
        });

        smartRefreshLayout =  view.findViewById(R.id.smartRefreshLayout);
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        smartRefreshLayout.setDisableContentWhenRefresh(false);
        smartRefreshLayout.setDisableContentWhenLoading(false);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {

                // After the 1500 ms delay, page resets to 1 and both ads and page one are
                // requested again. finishRefresh is called right after the requests are sent, not
                // when they complete.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page=1;
                        mvpPresenter.getAdsDataTask("9");
                        mvpPresenter.getFocusDataTask(page,perPage,false);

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
                        // page is advanced before the request, so the first load-more asks for
                        // page 2.
                        page++;
                        mvpPresenter.getFocusDataTask(page,perPage,false);

                        refreshlayout.finishLoadmore();
                    }
                }, 1500);
            }
        });

        // The banner is added as the adapter's header row; setHeaderAndEmpty in the empty-view
        // paths keeps it visible when the feed has no posts.
        View headView = inflater.inflate(R.layout.banner_head_layout, recyclerView, false);
        circleAdapter.addHeaderView(headView);
        banner_rl= headView.findViewById(R.id.banner_rl);
        banner = headView.findViewById(R.id.banner);
        title = headView.findViewById(R.id.title);
        // bannerLists is still empty here and is filled later by getAdsData, which passes the same
        // list to setPages again.
        banner.setPages(
                new CBViewHolderCreator<BannerHolderView>() {
                    @Override
                    public BannerHolderView createHolder() {
                        return new BannerHolderView();
                    }
                }, bannerLists);

        banner.setPageIndicator(new int[]{R.drawable.point_disable, R.drawable.point_unable});

        banner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);

        // Both checks test for a non-empty list, so the title is set only when at least one ad is
        // present.
        if (!bannerLists.isEmpty() || bannerLists.size() != 0) {
            title.setText(bannerLists.get(0).getCa_title());
        }

        banner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (!TextUtils.isEmpty(bannerLists.get(position).getCa_web_url())) {
                    if(Pattern.matches("[a-zA-z]+://[^\\s]*",bannerLists.get(position).getCa_web_url())){
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(bannerLists.get(position).getCa_web_url()));
                        startActivity(intent);
                    }
                }
            }
        });

        //轮播广告翻页时更新标题
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the caption under the banner in step with the visible ad; the position
                // indexes bannerLists directly.
                title.setText(bannerLists.get(position).getCa_title());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void showNotLoginView(){
        // Clears the posts so that only the header and the login prompt remain.
        circleModelList.clear();
        LinearLayout view = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.not_login_layout, (ViewGroup) recyclerView.getParent(), false);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setPadding(0, ConvertUtils.dp2px(getActivity(),100),0,0);
        TextView go_login_tv= view.findViewById(R.id.go_login_tv);
        go_login_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).intentTo(new Intent(getActivity(), LoginActivity.class));
                updateEditTextBodyVisible(View.GONE);
            }
        });
        // The prompt is inflated anew on each call and replaces any earlier empty view.
        circleAdapter.setEmptyView(view);
        //空布局时仍显示头布局
        circleAdapter.setHeaderAndEmpty(true);
        circleAdapter.notifyDataSetChanged();

        // Pull-to-refresh and load-more stay off until a LOGIN_IN event turns them back on.
        setRefreshAndLoadmore(false,false);
    }

    /**
     * VISIBLE focuses the box and opens the keyboard; GONE hides the keyboard. INVISIBLE changes
     * the box's visibility but leaves the keyboard as it is.
     */
    public void updateEditTextBodyVisible(int visibility) {
        edit_body_ll.setVisibility(visibility);

        if (View.VISIBLE == visibility) {
            editText.requestFocus();
            //弹出键盘
            CommonUtils.showSoftInput(editText.getContext(), editText);

        } else if (View.GONE == visibility) {
            //隐藏键盘
            CommonUtils.hideSoftInput(editText.getContext(), editText);
        }
    }

    //判断评论框是否显示
    public boolean isEditTextBodyVisible() {
        boolean flag = false;
        // The null check lets callers ask before initView has found the view; the answer is then
        // false.
        if (edit_body_ll != null) {
            if (edit_body_ll.getVisibility() == View.VISIBLE) {
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public void getFocus() {
        updateEditTextBodyVisible(View.VISIBLE);
    }

    @Override
    public void replyFloor(String mc_id,String mu_id,String mu_name, int position,String sendtype) {
        // Records the target that onClick and getNewCommentData will use later. A sendtype other
        // than "2" or "3" still stores the values but leaves the hint unchanged.
        mrId=mc_id;
        floorPosition=position;
        sendType=sendtype;
        mcReplyuId=mu_id;

        if(sendtype.equals("2")){
            editText.setHint("说点什么...(禁止留言联系方式，请发送私信)");
        }else if(sendtype.equals("3")){
            editText.setHint("回复"+mu_name+":");
        }
    }

    @Override
    public void deleteFloor(String mc_id,int floorposition, int commentposition,String deletetype) {

        // Type "1" deletes the whole post and asks for confirmation first. Type "2" deletes a
        // comment at once and also stores commentPosition for successDeleteComment.
        if(deletetype.equals("1")){
            floorPosition=floorposition;
            mrId=mc_id;
            new AlertDialog.Builder(getContext())
                    .setTitle("温馨提示")
                    .setMessage("确定要删除该条动态吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reads mrId when the button is pressed, not when the dialog was
                            // built, so it uses whatever value the field holds at that moment.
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
        }else if(deletetype.equals("2")){
            floorPosition=floorposition;
            mrId=mc_id;
            commentPosition=commentposition;
            mvpPresenter.deleteCommentTask(mrId);
        }
    }

    @Override
    public void praiseFloor(String mc_id,int position,String praiseType) {
        // The target is stored before the login check, so it is updated even when the user is sent
        // to log in instead.
        floorPosition=position;
        mrId=mc_id;

        //未登录时跳转登录
        if(!UserUtils.isUserLogin()){
            ((MainActivity)getActivity()).intentTo(new Intent(getContext(), LoginActivity.class));
            updateEditTextBodyVisible(View.GONE);
            return;
        }

        // Both praise types send the same request; the updated post comes back through
        // getNewFavortData.
        if (praiseType.equals("1")){
            mvpPresenter.doFavortTask(mrId);
        }else if (praiseType.equals("2")){
            mvpPresenter.doFavortTask(mrId);
        }
    }

    private String mcText;
    private String mcReplyuId;
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.send_tv:
                // Text that is empty after trimming is refused with a toast before any other
                // check.
                if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                    Toast.makeText(getContext(), "评论内容不能为空...", Toast.LENGTH_SHORT).show();
                    return;
                }

                // A rapid second tap is dropped without a message, so double taps do not post the
                // comment twice.
                if (!TimeUtils.isFastDoubleClick()) {
                    if(!UserUtils.isUserLogin()){
                        ((MainActivity)getActivity()).intentTo(new Intent(getContext(), LoginActivity.class));
                        updateEditTextBodyVisible(View.GONE);
                        return;
                    }

                    mcText = editText.getText().toString().trim();
                    // Sends the target post id, the trimmed text and the reply user id stored by
                    // replyFloor.
                    mvpPresenter.doAddCommentTask(mrId,mcText,mcReplyuId);

                    // The box is hidden as soon as the request is sent. The text is cleared only
                    // in getNewCommentData, so after a failure the draft is still there.
                    updateEditTextBodyVisible(View.GONE);
                }
                break;
        }
    }

    // 处理登录与退出登录事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event){
        Log.d("LoginEvent","focus");
        if (isShow){
            if (event.getLogin_type().equals(LoginEvent.LOGIN_IN)){
                // Re-enables refresh and load-more, which showNotLoginView turned off, then
                // reloads from page one.
                setRefreshAndLoadmore(true,true);

                page=1;
                mvpPresenter.getFocusDataTask(page,perPage,false);
            }else if(event.getLogin_type().equals(LoginEvent.LOGIN_OUT)){
                showNotLoginView();
            }
        }
    }

    //设置刷新与加载更多按钮的显示
    public void setRefreshAndLoadmore(boolean canRefresh,boolean canLoadmore)
    {
        // Turns the pull-down refresh and the load-more gestures of the refresh layout on or off.
        smartRefreshLayout.setEnableRefresh(canRefresh);
        smartRefreshLayout.setEnableLoadmore(canLoadmore);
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

    private View notLoadingView;
    @Override
    public void getNewData(List<CircleModel> tempList) {
        // Replaces the contents of the shared list in place instead of swapping in tempList, so
        // the adapter keeps the same list object.
        circleModelList.clear();
        circleModelList.addAll(tempList);
        circleAdapter.setNewData(circleModelList);
        // Removes the end-of-list footer and allows load-more again, since a fresh first page may
        // have more pages after it.
        circleAdapter.removeAllFooterView();
        smartRefreshLayout.setLoadmoreFinished(false);
        circleAdapter.notifyDataSetChanged();
    }

    @Override
    public void getLoadMoreData(List<CircleModel> tempList) {
        // Appends the next page to the adapter's data without touching the rows already shown.
        circleAdapter.addData(tempList);
        circleAdapter.notifyDataSetChanged();
    }

    @Override
    public void setEmptyView() {

        // Load-more is switched off because an empty feed has no further pages.
        smartRefreshLayout.setLoadmoreFinished(true);
        // Reuses the not-logged-in layout with new text, and its button now asks MainActivity to
        // show screen index 1 instead of opening login.
        LinearLayout view = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.not_login_layout, (ViewGroup) recyclerView.getParent(), false);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setPadding(0, ConvertUtils.dp2px(getActivity(),100),0,0);
        TextView content_tv= view.findViewById(R.id.content_tv);
        TextView go_login_tv= view.findViewById(R.id.go_login_tv);
        content_tv.setText("您还没有关注用户，赶紧去关注用户吧~~");
        go_login_tv.setText("去关注");
        go_login_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).showCurrentScreen(1);
            }
        });
        circleAdapter.setEmptyView(view);
        circleAdapter.setHeaderAndEmpty(true);
        circleAdapter.notifyDataSetChanged();
    }

    @Override
    public void setErrorView() {
        // An error ends paging; a tap on the error view is the way to retry.
        smartRefreshLayout.setLoadmoreFinished(true);
        LinearLayout errorView = (LinearLayout) (getActivity().getLayoutInflater()).inflate(R.layout.error_layout, (ViewGroup) recyclerView.getParent(), false);
        errorView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        errorView.setPadding(0, ConvertUtils.dp2px(getActivity(),120),0,0);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry runs on the view's message queue and reloads page one, passing true
                // where the other feed requests pass false, then asks for the ads again.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        page=1;

                        mvpPresenter.getFocusDataTask(page,perPage,true);
                        mvpPresenter.getAdsDataTask("9");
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
        // Existing footers are removed first so that repeated end signals do not stack copies of
        // the footer; the view is inflated once and reused.
        circleAdapter.removeAllFooterView();
        if (notLoadingView == null) {
            notLoadingView = LayoutInflater.from(getActivity()).inflate(R.layout.not_loading, (ViewGroup) recyclerView.getParent(), false);
        }
        circleAdapter.addFooterView(notLoadingView);
        smartRefreshLayout.setLoadmoreFinished(true);
    }

    @Override
    public void getNewFavortData(CircleModel tempModel) {
        // Replaces the liked post with the server's version at list index floorPosition - 1.
        circleModelList.set(floorPosition-1,tempModel);
        circleAdapter.notifyDataSetChanged();

    }

    @Override
    public void getNewCommentData(CommentItem tempModel) {

        // Both send types append the new comment at the end of the post's comment list.
        List<CommentItem> comment = circleModelList.get(floorPosition-1).getComment();
        if(sendType.equals("2")){
            comment.add(comment.size(), tempModel);
        }else if(sendType.equals("3")){
            comment.add(comment.size(), tempModel);
        }
        circleAdapter.notifyDataSetChanged();

        // Resets the box to plain-comment mode: clears the text, restores the default hint and
        // drops the reply target, so the next send is not taken as a reply.
        editText.setText("");
        editText.setHint("说点什么...(禁止留言联系方式，请发送私信)");
        mcReplyuId="";
        sendType="2";
        mcText="";
    }

    @Override
    public void successDeleteRelease() {
        // Removes the post using the position that deleteFloor stored before the request.
        circleModelList.remove(floorPosition-1);
        circleAdapter.notifyDataSetChanged();
    }

    @Override
    public void successDeleteComment() {
        List<CommentItem> comment = circleModelList.get(floorPosition-1).getComment();
        // Deletes by the index that deleteFloor stored within that post's comment list.
        comment.remove(commentPosition);
        circleAdapter.notifyDataSetChanged();
    }

    @Override
    public void getAdsData(List<BannerModel> tempList) {
        // Refills the list that the banner already holds and hands it to setPages again so the
        // banner redraws its pages.
        bannerLists.clear();
        bannerLists.addAll(tempList);
        banner.setPages(
                new CBViewHolderCreator<BannerHolderView>() {
                    @Override
                    public BannerHolderView createHolder() {
                        return new BannerHolderView();
                    }
                }, bannerLists);

        // With no ads the whole banner block is hidden. With exactly one ad looping is turned off;
        // with two or more it is turned on.
        if (!bannerLists.isEmpty() || bannerLists.size() != 0) {
            banner_rl.setVisibility(View.VISIBLE);
            title.setText(bannerLists.get(0).getCa_title());
            if (bannerLists.size()==1){
                banner.setCanLoop(false);
            }else {
                banner.setCanLoop(true);
            }
        }else {
            banner_rl.setVisibility(View.GONE);
        }
    }

}
