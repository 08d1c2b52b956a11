/*
 * Shows a feed of nearby posts under a banner header, and only fills it once the user is logged in
 * and a location has been found. initView builds the list, the refresh controls, the comment input
 * bar and the banner, and initData then asks for ads and either starts location lookup or shows a
 * login prompt. EventBus location and login events swap the list's placeholder view, and a
 * successful location loads page 1 through the presenter, which reports back through the
 * CircleView callbacks (new data, more data, empty, error, end). Like, reply and delete actions
 * from the adapter arrive through EditTextDo and store the target id and position in fields, and
 * the later presenter callbacks read those fields to patch circleModelList.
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
import com.yh.sharecircle.event.LocationEvent;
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

/**
 * Acts as the MVP view for CirclePresenter, as the EditTextDo callback target for CircleAdapter
 * rows, and as the click handler for the send button.
 */
public class NearbyFragment extends MvpFragment<CirclePresenter> implements EditTextDo, View.OnClickListener,CircleView {

	private EditText editText;
	private RecyclerView recyclerView;
	private SmartRefreshLayout smartRefreshLayout;
	private LinearLayout edit_body_ll;
	private TextView send_tv;
	private ConvenientBanner banner;
	private RelativeLayout banner_rl;
	
	/**
	 * Handed to CircleAdapter at construction and again in getNewData, and changed in place by the
	 * success callbacks below.
	 */
	public List<CircleModel> circleModelList=new ArrayList<>();
	private CircleAdapter circleAdapter;
	private LinearLayoutManager layoutManager;
	private Gson gson=new GsonBuilder().create();
	/**
	 * Id of the post or comment the last reply, like or delete action targeted; the send button
	 * and the presenter calls read it later.
	 */
	private String mrId;
	private Handler handler=new Handler();
	private Type circleModelsType = new TypeToken<List<CircleModel>>() {}.getType();
	/**
	 * One-based page number: reset to 1 on pull-to-refresh, location success and retry taps, and
	 * incremented on load-more.
	 */
	private int page=1;
	private int perPage=10;
	private boolean isEnd=false;
	private MainActivity mainActivity;
	private Type bannerType = new TypeToken<List<BannerModel>>() {}.getType();
	private List<BannerModel> bannerLists=new ArrayList<>();
	/**
	 * User id being replied to; getNewCommentData clears it to "" so the next comment carries no
	 * reply target.
	 */
	private String mcReplyuId;
	private View notLoadingView;
	/**
	 * "2" pairs with the general comment hint and "3" with the reply-to-user hint; it is reset to
	 * "2" after each posted comment.
	 */
	private String sendType="2";
	/**
	 * Position reported by the adapter; the callbacks subtract one before indexing
	 * circleModelList, so position 3 patches index 2.
	 */
	private int floorPosition;
	/**
	 * Index inside the target post's comment list, used as is (no offset) by successDeleteComment.
	 */
	private int commentPosition;
	private String mcText;
	private TextView title;
	/**
	 * Becomes true in initData; until then onLoginEvent ignores login changes.
	 */
	private boolean isShow = false;

	public NearbyFragment() {}

	@Override
	public void onResume() {
		super.onResume();
		// Auto-scrolls the banner every 4000 ms while resumed; onPause stops it, so it never runs
		// in the background.
		banner.startTurning(4000L);
	}
	@Override
	public void onStart() {
		super.onStart();
		// Registered only between onStart and onStop, and the subscribers are not sticky, so
		// location or login events posted while the fragment is stopped never reach it.
		EventBus.getDefault().register(this);
	}
	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		banner.stopTurning();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	protected CirclePresenter createPresenter() {
		return new CirclePresenter(this);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_nearby;
	}
	
	@Override
	protected void initData() {
		// The ad list comes back asynchronously through getAdsData.
		mvpPresenter.getAdsDataTask("13");
		isShow = true;
		if(UserUtils.isUserLogin()){
			// The result comes back as a LocationEvent handled by onLocationEvent, which is what
			// finally triggers the first page load.
			mainActivity.locationTask();
		}else{
			showNotLoginView();
		}
	}

	@Override
	protected void initView(LayoutInflater inflater, View view) {
		// initData and the location-view click handlers use mainActivity, so initView has to run
		// before them.
		mainActivity= (MainActivity) getActivity();
		edit_body_ll=(LinearLayout) view.findViewById(R.id.edit_body_ll);
		editText= (EditText) view.findViewById(R.id.editText);
		send_tv= (TextView) view.findViewById(R.id.send_tv);
		send_tv.setOnClickListener(this);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int begin, int before, int count) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				// Only restyles the send button; the click handler still rejects whitespace-only
				// text, which gets the active style here.
				if (charSequence.length()>0){
					send_tv.setBackground(getResources().getDrawable(R.drawable.comment_bg_yes));
					send_tv.setTextColor(getResources().getColor(R.color.white));
				}else {
					send_tv.setBackground(getResources().getDrawable(R.drawable.comment_bg_no));
					send_tv.setTextColor(getResources().getColor(R.color.card_date));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		
		recyclerView=(RecyclerView) view.findViewById(R.id.recyclerview);
		layoutManager=new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);
		circleAdapter=new CircleAdapter(circleModelList, this);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(circleAdapter);
		// While the comment bar is open, a touch on the list closes it and returns true to consume
		// the event, so that touch neither scrolls nor clicks a row.
		recyclerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (edit_body_ll.getVisibility()==View.VISIBLE){
					updateEditTextBodyVisible(View.GONE);
					return true;
				}else
					return false;
			}
		});
		
		
		smartRefreshLayout=(SmartRefreshLayout) view.findViewById(R.id.smartRefreshLayout);
		smartRefreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
		// Keeps the list usable during refresh and load-more, so a row can be tapped while a
		// request is pending.
		smartRefreshLayout.setDisableContentWhenRefresh(false);
		smartRefreshLayout.setDisableContentWhenLoading(false);
		// Both gestures start disabled; only a LocationEvent.SUCCESS turns them on.
		setRefreshAndLoadmore(false,false);
		smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(final RefreshLayout refreshlayout) {
				// The request fires after a 1500 ms delay, and finishRefresh runs right after
				// firing it, so the header closes before the data arrives.
				refreshlayout.getLayout().postDelayed(new Runnable() {
					@Override
					public void run() {
						page=1;
						mvpPresenter.getAdsDataTask("13");
						mvpPresenter.getNearbyDataTask(page,perPage,false);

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
						// The page is advanced before the request and is not rolled back if that
						// request fails or returns nothing.
						page++;
						mvpPresenter.getNearbyDataTask(page,perPage,false);
						refreshlayout.finishLoadmore();
					}
				}, 1500);
			}
		});

		// The banner lives inside the list as its header, so it scrolls with the posts.
		View headView=inflater.inflate(R.layout.banner_head_layout,recyclerView,false);
		circleAdapter.addHeaderView(headView);
		banner_rl= (RelativeLayout) headView.findViewById(R.id.banner_rl);
		banner= (ConvenientBanner) headView.findViewById(R.id.banner);
		title= (TextView) headView.findViewById(R.id.title);
		// bannerLists is still empty here; getAdsData refills it and calls setPages again when the
		// ads arrive.
		banner.setPages(
				new CBViewHolderCreator<BannerHolderView>() {
					@Override
					public BannerHolderView createHolder() {
						return new BannerHolderView();
					}
				}, bannerLists)
				//设置两个点图片作为翻页指示器，不设置则没有指示器，可以根据自己需求自行配合自己的指示器,不需要圆点指示器可用不设
				.setPageIndicator(new int[]{R.drawable.point_disable, R.drawable.point_unable});
		banner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
		// The title is only set when ads already exist, which at first setup is normally not the
		// case.
		if(bannerLists.isEmpty()||  bannerLists.size() == 0){
		}else{
			title.setText(bannerLists.get(0).getCa_title());
		}
		banner.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				if(!TextUtils.isEmpty(bannerLists.get(position).getCa_web_url()) && Pattern.matches("[a-zA-z]+://[^\\s]*", bannerLists.get(position).getCa_web_url())){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerLists.get(position).getCa_web_url()));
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
				// Keeps the caption matched to the banner page shown.
				title.setText(bannerLists.get(position).getCa_title());
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	public void showNotLoginView(){
		// Clears the posts so the login prompt appears as the adapter's empty view; -1 and -2
		// below are MATCH_PARENT and WRAP_CONTENT.
		circleModelList.clear();
		LinearLayout view = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.not_login_layout,
				(ViewGroup) recyclerView.getParent(), false);
		view.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		view.setPadding(0, ConvertUtils.dp2px(getActivity(),100), 0, 0);
		TextView go_login_tv=view.findViewById(R.id.go_login_tv);
		go_login_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).intentTo(new Intent(getActivity(), LoginActivity.class));
				updateEditTextBodyVisible(View.GONE);
			}
		});
		circleAdapter.setEmptyView(view);
		circleAdapter.setHeaderAndEmpty(true);
		circleAdapter.notifyDataSetChanged();
		// Disables pull and load-more so a logged-out user cannot request nearby data.
		setRefreshAndLoadmore(false,false);
	}
	
	/**
	 * 隐藏或显示评论输入栏和软键盘
	 */
	public void updateEditTextBodyVisible(int visibility) {
		edit_body_ll.setVisibility(visibility);
		// VISIBLE focuses the field and opens the keyboard, and GONE hides the keyboard; any other
		// value only changes the bar's visibility.
		if (View.VISIBLE == visibility) {
			editText.requestFocus();
			CommonUtils.showSoftInput(editText.getContext(), editText);
		} else if (View.GONE == visibility) {
			CommonUtils.hideSoftInput(editText.getContext(), editText);
		}
	}
	/**
	 * 评论输入栏是否处于显示状态
	 */
	public boolean isEditTextBodyVisible() {
		// The null check lets this be called before initView has found the bar.
		if (edit_body_ll != null && edit_body_ll.getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}


	@Override
	public void getFocus() {
		// Called by the adapter to open the input bar for the target already stored by replyFloor.
		updateEditTextBodyVisible(View.VISIBLE);
	}



	@Override
	public void replyFloor(String mc_id,String mu_id,String mu_name,int position,String sendtype){
		mrId=mc_id;
		floorPosition=position;
		sendType=sendtype;
		mcReplyuId=mu_id;
		if (sendtype.equals("2")){
			editText.setHint("说点什么...(禁止留言联系方式，请发送私信)");
		}else if (sendtype.equals("3")){
			editText.setHint("回复"+mu_name+":");
		}
	}

	@Override
	public void deleteFloor(String mc_id,int floorposition,int commentposition ,String deletetype) {
		// Type "1" deletes a whole post after a confirmation dialog; type "2" deletes a comment
		// immediately, with no dialog.
		if (deletetype.equals("1")){
			floorPosition=floorposition;
			mrId=mc_id;
			new AlertDialog.Builder(getContext())
					.setTitle("温馨提示")
					.setMessage("确定要删除该条动态吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mvpPresenter.deleteReleaseTask(mrId);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}else if (deletetype.equals("2")){
			floorPosition=floorposition;
			mrId = mc_id;
			commentPosition=commentposition;
			mvpPresenter.deleteCommentTask(mrId);
		}
	}

	@Override
	public void praiseFloor(String mc_id,int position,String praiseType){
		floorPosition=position;
		mrId=mc_id;
		// Logged-out users are sent to login with the bar closed; both praise types call the same
		// presenter task.
		if (!UserUtils.isUserLogin()){
			((MainActivity) getActivity()).intentTo(new Intent(getContext(), LoginActivity.class));
			updateEditTextBodyVisible(View.GONE);
		}else if (praiseType.equals("1")){
			mvpPresenter.doFavortTask(mrId);
		}else if (praiseType.equals("2")){
			mvpPresenter.doFavortTask(mrId);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.send_tv:
				// Empty or blank text only shows a toast; TimeUtils.isFastDoubleClick drops rapid
				// repeat taps so one comment isn't sent twice.
				if (TextUtils.isEmpty(editText.getText().toString().trim())){
					Toast.makeText(getContext(),"评论内容不能为空...",Toast.LENGTH_SHORT).show();
				}else if (!TimeUtils.isFastDoubleClick()){
					if (!UserUtils.isUserLogin()){
						((MainActivity) getActivity()).intentTo(new Intent(getContext(), LoginActivity.class));
						updateEditTextBodyVisible(View.GONE);
					}else {
						mcText=editText.getText().toString().trim();
						// Uses mrId and mcReplyuId from the last replyFloor call; success comes
						// back through getNewCommentData.
						mvpPresenter.doAddCommentTask(mrId,mcText,mcReplyuId);
						updateEditTextBodyVisible(View.GONE);
					}
				}
				break;
			default:
		}
	}

	public void setRefreshAndLoadmore(boolean canRefresh,boolean canLoadmore){
		// Each flag is applied on its own.
		smartRefreshLayout.setEnableRefresh(canRefresh);
		smartRefreshLayout.setEnableLoadmore(canLoadmore);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLocationEvent(LocationEvent event){
		if(event != null){
			// All four event types swap in the same location_layout placeholder with a different
			// message, and tapping it restarts location lookup.
			if(event.getType().equals(LocationEvent.START)){
				LinearLayout locationView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.location_layout,
						(ViewGroup) recyclerView.getParent(), false);
				locationView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
				locationView.setPadding(0, ConvertUtils.dp2px(getActivity(),120), 0, 0);
				TextView location_text=locationView.findViewById(R.id.location_text);
				location_text.setText(getString(R.string.获取定位中));
				locationView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mainActivity.locationTask();
					}
				});
				circleAdapter.setEmptyView(locationView);
				circleAdapter.setHeaderAndEmpty(true);
				circleAdapter.notifyDataSetChanged();
				setRefreshAndLoadmore(false,false);
			}else if(event.getType().equals(LocationEvent.SUCCESS)){
				LinearLayout locationView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.location_layout,
						(ViewGroup) recyclerView.getParent(), false);
				locationView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
				locationView.setPadding(0, ConvertUtils.dp2px(getActivity(),120), 0, 0);
				TextView location_text=locationView.findViewById(R.id.location_text);
				location_text.setText(getString(R.string.定位成功正在获取数据));
				locationView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mainActivity.locationTask();
					}
				});
				circleAdapter.setEmptyView(locationView);
				circleAdapter.setHeaderAndEmpty(true);
				circleAdapter.notifyDataSetChanged();
				// Only success turns refresh and load-more on and requests page 1; the other
				// states keep both off.
				setRefreshAndLoadmore(true,true);
				page=1;
				mvpPresenter.getNearbyDataTask(page,perPage,false);
			}else if(event.getType().equals(LocationEvent.FAIL)){
				LinearLayout locationView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.location_layout,
						(ViewGroup) recyclerView.getParent(), false);
				locationView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
				locationView.setPadding(0, ConvertUtils.dp2px(getActivity(),120), 0, 0);
				TextView location_text=locationView.findViewById(R.id.location_text);
				location_text.setText(getString(R.string.定位失败));
				locationView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mainActivity.locationTask();
					}
				});
				circleAdapter.setEmptyView(locationView);
				circleAdapter.setHeaderAndEmpty(true);
				circleAdapter.notifyDataSetChanged();
				setRefreshAndLoadmore(false,false);
			}else if(event.getType().equals(LocationEvent.REJECT)){
				LinearLayout locationView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.location_layout,
						(ViewGroup) recyclerView.getParent(), false);
				locationView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
				locationView.setPadding(0, ConvertUtils.dp2px(getActivity(),120), 0, 0);
				TextView location_text=locationView.findViewById(R.id.location_text);
				location_text.setText(getString(R.string.您还没有获取定位权限请点击重新获取));
				locationView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mainActivity.locationTask();
					}
				});
				circleAdapter.setEmptyView(locationView);
				circleAdapter.setHeaderAndEmpty(true);
				circleAdapter.notifyDataSetChanged();
				setRefreshAndLoadmore(false,false);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLoginEvent(LoginEvent event){
		Log.d("LoginEvent","near");
		// Login-in restarts location (which later reloads data) and login-out clears the feed back
		// to the login prompt.
		if(isShow){
			if(event.getLogin_type().equals(LoginEvent.LOGIN_IN)){
				mainActivity.locationTask();
			}else if(event.getLogin_type().equals(LoginEvent.LOGIN_OUT)){
				showNotLoginView();
			}
		}
	}

	@Override
	public void showLoading() {
		((MainActivity) getActivity()).setProgress();
	}

	@Override
	public void showLoading(String tip) {
		((MainActivity) getActivity()).setProgress(tip);
	}

	@Override
	public void hideLoading() {
		((MainActivity) getActivity()).setCloseProgress();
	}

	@Override
	public void getNewData(List<CircleModel> tempList) {
		// Replaces the list and removes the end footer, resetting the load-more-finished flag so
		// paging works again after an earlier end.
		circleModelList.clear();
		circleModelList.addAll(tempList);
		circleAdapter.setNewData(circleModelList);
		circleAdapter.removeAllFooterView();
		smartRefreshLayout.setLoadmoreFinished(false);
		circleAdapter.notifyDataSetChanged();
	}

	@Override
	public void getLoadMoreData(List<CircleModel> tempList) {
		circleAdapter.addData(tempList);
		circleAdapter.notifyDataSetChanged();
	}

	@Override
	public void setEmptyView() {
		// Stops further load-more; tapping the placeholder reloads page 1 on the next UI loop
		// turn.
		smartRefreshLayout.setLoadmoreFinished(true);
		LinearLayout emptyView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.empty_video_layout,
				(ViewGroup) recyclerView.getParent(), false);
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		emptyView.setPadding(0, ConvertUtils.dp2px(getActivity(),120), 0, 0);
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				recyclerView.post(new Runnable() {
					@Override
					public void run() {
						page=1;
						mvpPresenter.getNearbyDataTask(page,perPage,false);
					}
				});

			}
		});
		circleAdapter.setEmptyView(emptyView);
		circleAdapter.setHeaderAndEmpty(true);
		circleAdapter.notifyDataSetChanged();
	}

	@Override
	public void setErrorView() {
		// Unlike the empty view, the retry here passes true to the presenter and also reloads the
		// ads.
		smartRefreshLayout.setLoadmoreFinished(true);
		LinearLayout errorView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.error_layout,
				(ViewGroup) recyclerView.getParent(), false);
		errorView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		errorView.setPadding(0, ConvertUtils.dp2px(getActivity(),120), 0, 0);
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				recyclerView.post(new Runnable() {
					@Override
					public void run() {
						page=1;
						mvpPresenter.getNearbyDataTask(page,perPage,true);
						mvpPresenter.getAdsDataTask("13");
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
		// The footer is inflated once and reused on later calls; removeAllFooterView above keeps
		// it from being added twice.
		if (notLoadingView == null) { //创建底部
			notLoadingView = LayoutInflater.from(getActivity()).inflate(R.layout.not_loading, (ViewGroup) recyclerView.getParent(), false);
		}
		circleAdapter.addFooterView(notLoadingView);
		smartRefreshLayout.setLoadmoreFinished(true);
	}

	@Override
	public void getNewFavortData(CircleModel tempModel) {
		// Replaces the whole post with the server's version, for example floorPosition 1 updates
		// index 0.
		circleModelList.set(floorPosition-1,tempModel);
		circleAdapter.notifyDataSetChanged();
	}

	@Override
	public void getNewCommentData(CommentItem tempModel) {
		List<CommentItem> comment = circleModelList.get(floorPosition - 1).getComment();
		// Both send types append the new comment at the end of the post's comment list.
		if (sendType.equals("2")){
			comment.add(comment.size(),tempModel);
		}else if (sendType.equals("3")){
			comment.add(comment.size(),tempModel);
		}
		circleAdapter.notifyDataSetChanged();
		// Clears the input and resets the reply state, so the next comment is a plain top-level
		// one unless replyFloor runs again.
		editText.setText("");
		editText.setHint("说点什么...(禁止留言联系方式，请发送私信)");
		mcReplyuId="";
		sendType="2";
		mcText="";
	}

	@Override
	public void successDeleteRelease() {
		// Removes the post that deleteFloor targeted, using the same one-off index as the other
		// callbacks.
		circleModelList.remove(floorPosition-1);
		circleAdapter.notifyDataSetChanged();
	}

	@Override
	public void successDeleteComment() {
		List<CommentItem> comment = circleModelList.get(floorPosition - 1).getComment();
		comment.remove(commentPosition);
		circleAdapter.notifyDataSetChanged();
	}

	@Override
	public void getAdsData(List<BannerModel> tempList) {
		bannerLists.clear();
		bannerLists.addAll(tempList);
		banner.setPages(
				new CBViewHolderCreator<BannerHolderView>() {
					@Override
					public BannerHolderView createHolder() {
						return new BannerHolderView();
					}
				}, bannerLists);
		// An empty ad list hides the whole banner area; a single ad disables looping and more than
		// one enables it.
		if (bannerLists.isEmpty()||  bannerLists.size() == 0){
			banner_rl.setVisibility(View.GONE);
		}else{
			banner_rl.setVisibility(View.VISIBLE);
			title.setText(bannerLists.get(0).getCa_title());
			if (bannerLists.size()==1){
				banner.setCanLoop(false);
			}else {
				banner.setCanLoop(true);
			}
		}
	}
}
