/*
 * Runs the app's main screen: a side drawer with account, VIP, cache and navigation entries next
 * to a five-tab pager of feeds and a web page, plus an upload progress bar and a notice popup.
 * onCreate starts new threads that each build a server URL from the stored domain and post one
 * encrypted request, for system info, user data, notices or version info. Each response is
 * decrypted and, when its code is 0, stored in Hawk or drawn into the drawer. Location uses a
 * one-shot AMap client behind a permission check and a 30-minute freshness test on stored
 * coordinates, and reports through LocationEvent posts on EventBus. Upload progress arrives as
 * broadcasts from UploadService and drives the sliding bar.
 */
package com.yh.sharecircle.ui.home.activity;

import android.Manifest;
import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mylibrary.Constant;
import com.mylibrary.okhttputils.OkHttpUtils;
import com.mylibrary.okhttputils.callback.StringCallback;
import com.mylibrary.update.UpdateAgent;
import com.mylibrary.update.UpdateInfo;
import com.mylibrary.utils.AesEncryptionUtil;
import com.mylibrary.utils.AppUtils;
import com.mylibrary.utils.ConvertUtils;
import com.mylibrary.utils.FileUtils;
import com.mylibrary.utils.ImageLoadUtil;
import com.mylibrary.utils.TimeUtils;
import com.orhanobut.hawk.Hawk;
import com.yh.sharecircle.R;
import com.yh.sharecircle.activity.BaseActivity;
import com.yh.sharecircle.event.LocationEvent;
import com.yh.sharecircle.event.LoginEvent;
import com.yh.sharecircle.event.UpdateUserEvent;
import com.yh.sharecircle.model.MessageModel;
import com.yh.sharecircle.model.SystemInfoModel;
import com.yh.sharecircle.model.UserModel;
import com.yh.sharecircle.popup.SlideFromBottomPopup;
import com.yh.sharecircle.service.UploadService;
import com.yh.sharecircle.ui.download.DownloadListActivity;
import com.yh.sharecircle.ui.home.agentWeb.AgentWebFragment;
import com.yh.sharecircle.ui.home.fragment.AppFragment;
import com.yh.sharecircle.ui.home.fragment.FocusFragment;
import com.yh.sharecircle.ui.home.fragment.NearbyFragment;
import com.yh.sharecircle.ui.home.fragment.SquareFragment;
import com.yh.sharecircle.utils.CacheUtils;
import com.yh.sharecircle.utils.UserUtils;
import com.yh.sharecircle.widget.easypermissions.AfterPermissionGranted;
import com.yh.sharecircle.widget.easypermissions.AppSettingsDialog;
import com.yh.sharecircle.widget.easypermissions.EasyPermissions;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every view registered in initView, and as the EasyPermissions
 * callback target for the location permission request made in locationTask.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Request code used when the location source settings screen is opened from the location error
     * dialog; onActivityResult matches it and shows a toast asking the user to locate again.
     */
    public static final int DEFAULT_LOCATION_REQ_CODE = 16062;
    private static final int RC_LOCATION_PERM = 127;
    private DrawerLayout drawer;
    private LinearLayout top_up_ll, exchange_ll, drawer_root_ll, drawer_search_ll,
            drawer_setting_ll, drawer_help_ll, drawer_share_ll, drawer_app_ll, drawer_line_ll;
    private LinearLayout announcement_ll, direct_message_ll;
    private ImageView img, user_vip_img, drawer_avatar_img, cancel_img, release_img;
    private TextView login_tv, drawer_name_tv, drawer_vip_data_tv;
    /**
     * Read once from Hawk when the class is first loaded, falling back to
     * Constant.DEFAULT_BACKUP_DOMAIN; because the field is static and final, a "domain" value
     * stored later in the same process does not change the URLs built by the getDns methods.
     */
    public static final String DOMAIN = Hawk.get("domain", Constant.DEFAULT_BACKUP_DOMAIN);
    private TextView idTextview;
    private LinearLayout layout;
    private ProgressBar idProgress;
    private AppFragment appFragment;
    private SquareFragment squareFragment;
    private NearbyFragment nearbyFragment;
    private FocusFragment focusFragment;
    public SlideFromBottomPopup popupWindow;
    private AgentWebFragment webFragment;
    /**
     * mFragments and mTitles are parallel lists: MyPagerAdapter takes page i from one and tab
     * title i from the other, so initData must add them in the same order and in equal numbers.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();

    /**
     * Either 0 or 1. The first back press sets it to 1, and a helper thread sets it back to 0
     * after two seconds; a back press while it is still 1 exits the activity.
     */
    private int mBackKeyPressedTimes = 0;
    /**
     * Created while the activity is constructed on the main thread, so delayed runnables posted
     * here, such as the drawer closes and the notice fetch, run on the main looper.
     */
    private Handler handler = new Handler();
    private Gson gson = new GsonBuilder().create();
    /**
     * Gson target type for the notice list in getNotice; the TypeToken subclass keeps the generic
     * List<MessageModel> type that erasure would otherwise lose.
     */
    private Type messageType = new TypeToken<List<MessageModel>>() {
    }.getType();
    /**
     * Queue of notices still to show: getNotice refills it, showPop displays the head, and each
     * press of the confirm button removes the head.
     */
    private ArrayList<MessageModel> noticeList = new ArrayList<>();
    private PopupWindow noticePop;
    private View popView;
    private TextView btn_sure, notice_text;
    public static final String SYSTEM_INFO = "systemInfo";
    /**
     * Gson target type for the "data" object of the system info response parsed in getSystemInfo.
     */
    private Type systemInfoType = new TypeToken<SystemInfoModel>(){}.getType();
    /**
     * Hawk key under which getSystemInfo stores the time of its last successful fetch, next to the
     * model stored under SYSTEM_INFO.
     */
    public static String WEB_URL_TIME = "web_url_time";
    private static long WEB_URL_DEFAULT_TIME = 1000 * 60 * 5;
    private SlidingTabLayout slidingTabLayout;
    private MyPagerAdapter mAdapter;
    private ViewPager viewPager;
    private LinearLayout settingDeleteVideoLl;
    private TextView settingDeleteVideoTv;
    private UpdateInfo updateModel;

    /**
     * Listens for UploadService broadcasts and switches on the flag extra: begin shows and slides
     * the bar in, in-progress updates its text and percentage, and end slides it out and hides it.
     * An unknown flag, including the -1 default, changes nothing.
     */
    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.yh.circle.uploadService.message.broadcast".equals(intent.getAction())) {
                int flag = intent.getIntExtra("com.yh.circle.uploadService.message.flag", -1);
                if (flag == UploadService.UPLOAD_BEGIN) {
                    idTextview.setText(intent.getStringExtra("com.yh.circle.uploadService.extra.text"));
                    layout.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.SlideInUp).duration(800).playOn(layout);
                } else if (flag == UploadService.UPLOAD_ING) {
                    idTextview.setText(intent.getStringExtra("com.yh.circle.uploadService.extra.text"));
                    // An in-progress message can arrive while the bar is hidden, for example when
                    // the begin message was not received, so the bar is shown and slid in here as
                    // well.
                    if (layout.getVisibility() == View.GONE) {
                        layout.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.SlideInUp).duration(800).playOn(layout);
                    }
                    float progress = intent.getFloatExtra("com.yh.circle.uploadService.extra.progress", 0);
                    // The progress extra is a fraction that is scaled to the bar's 0 to 100 range
                    // and truncated by the cast, so 0.375 becomes 37.
                    idProgress.setProgress((int) (progress * 100));
                } else if (flag == UploadService.UPLOAD_END) { //完成
                    idTextview.setText(intent.getStringExtra("com.yh.circle.uploadService.extra.text"));
                    // The bar is set to GONE only in onAnimationEnd, after the 1000 ms slide-out,
                    // so the slide stays visible and the next in-progress message can still find
                    // it hidden.
                    YoYo.with(Techniques.SlideOutDown).duration(1000).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            layout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).playOn(layout);
                }

            }
        }
    };

    //定位AMapLocationClient
    private AMapLocationClient locationClient = null;
    //定位AMapLocationClientOption
    private AMapLocationClientOption locationOption = null;
    /**
     * Freshness window of 30 minutes (1000 * 60 * 30 = 1,800,000 ms) used by ifGoLocation to
     * decide whether stored coordinates can be reused.
     */
    private static long DEFAULT_TIME = 1000 * 60 * 30;
    /**
     * The last fix accepted by locationListener; it is written here before its coordinates are
     * copied into Hawk.
     */
    private LatLonPoint searchLatlonPoint;

    /**
     * Handles each AMap result. A successful fix is saved and announced, and a permission error
     * may also prompt the user to turn on location services. Any other error, or a null location,
     * posts a FAIL LocationEvent and stops the client.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null) {
                Log.d("LocationService", "location.getErrorCode():" + location.getErrorCode());
                if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    // When TimeUtils.isFastLocationClick() reports a repeat, this success is
                    // dropped: nothing is stored, no event is posted and the client is not stopped
                    // by this callback.
                    if (!TimeUtils.isFastLocationClick()) {
                        searchLatlonPoint = new LatLonPoint(location.getLatitude(),
                                location.getLongitude());
                        // Coordinates are stored as strings because ifGoLocation and
                        // uploadUserAddress read them back as strings with a "0" default; a double
                        // turned into a string gives at least "0.0", so a stored value does not
                        // equal "0".
                        Hawk.put(LocationEvent.LATITUDE, searchLatlonPoint.getLatitude() + "");
                        Hawk.put(LocationEvent.LONGITUDE, searchLatlonPoint.getLongitude() + "");
                        // This timestamp is what ifGoLocation compares with DEFAULT_TIME on the
                        // next location request.
                        Hawk.put(LocationEvent.LOCATION_TIME, System.currentTimeMillis());

                        // The upload thread starts after the Hawk writes, so uploadUserAddress
                        // reads the coordinates of this fix rather than older ones.
                        new Thread(taskUploadUserAddress).start();

                        EventBus.getDefault().post(new LocationEvent(LocationEvent.SUCCESS));
                        stopLocation();
                    }
                } else if (location.getErrorCode() == AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION) {
                    if (!isLocServiceEnable(MainActivity.this)) {
                        new AlertDialog.Builder(MainActivity.this).setTitle(getString(R.string.提示)).
                                setMessage(getString(R.string.获取gps提示)).setPositiveButton(getString(R.string.确定),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent();
                                        // Opening the location source settings with
                                        // DEFAULT_LOCATION_REQ_CODE makes onActivityResult show
                                        // its reminder toast when the user returns.
                                        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivityForResult(intent, DEFAULT_LOCATION_REQ_CODE);
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton(getString(R.string.取消),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setCancelable(false).create().show();
                    }
                    EventBus.getDefault().post(new LocationEvent(LocationEvent.FAIL));
                    stopLocation();
                } else {
                    EventBus.getDefault().post(new LocationEvent(LocationEvent.FAIL));
                    stopLocation();
                }
            } else {
                EventBus.getDefault().post(new LocationEvent(LocationEvent.FAIL));
                stopLocation();
            }
        }
    };
    /**
     * Each of these runnables wraps one getDns method so that it can be started on a new Thread;
     * the getDns method builds the URL and passes it to the matching request method.
     */
    Runnable taskUploadUserAddress = new Runnable() {
        public void run() {
            getDnsUploadUserAddress();
        }
    };
    Runnable taskUserInfo = new Runnable() {
        public void run() {
            getDnsUserInfo();
        }
    };
    Runnable taskNotice = new Runnable() {
        public void run() {
            getDnsNotice();
        }
    };
    Runnable taskUpdate = new Runnable() {
        public void run() {
            getDnsUpdate();
        }
    };
    Runnable taskGetSystemInfo = new Runnable() {
        public void run() {
            getDnsGetSystemInfo();
        }
    };


    /**
     * Undoes what onCreate set up: the upload receiver registered there is unregistered, and the
     * location client is destroyed and set to null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(uploadReceiver);
        destroyLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Recomputes the video cache size each time the screen returns to the front; any
            // exception from reading the folder is caught and printed, leaving the label as it
            // was.
            settingDeleteVideoTv.setText("" + ConvertUtils.byte2FitSize(FileUtils.getFolderSize(CacheUtils.getVideoCacheDir(AppUtils.getAppContext()))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Login state can change while another activity is in front, so the drawer lock and the
        // login button are refreshed on each resume.
        checkIsUserLogin();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The @Subscribe methods below receive events only between onStart and onStop, when this
        // activity is registered with the default EventBus.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Positions 0 to 4 match the five pages built in initData; any other value is ignored instead
     * of being passed to the ViewPager.
     */
    public void showCurrentScreen(int position) {
        if (position >= 0 && position <= 4) {
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * A logged-out user gets a drawer locked closed, so it cannot be swiped open, with the drawer
     * button hidden and the login text shown; a logged-in user gets the opposite.
     */
    private void checkIsUserLogin() {
        if (UserUtils.isUserLogin()) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            img.setVisibility(View.VISIBLE);
            login_tv.setVisibility(View.GONE);
        } else {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            img.setVisibility(View.GONE);
            login_tv.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before initView: the adapter and SlidingTabLayout set up in initView
        // read mFragments and mTitles. initLocation must create the client before any location
        // request reaches startLocation.
        setContentView(R.layout.activity_main);
        initData();
        initView();
        initLocation();
        IntentFilter intentFilter = new IntentFilter("com.yh.circle.uploadService.message.broadcast");
        registerReceiver(uploadReceiver, intentFilter);
    }

    /**
     * Starts the system info request and builds the five pages and their titles; user data is
     * requested only when UserUtils reports a login.
     */
    private void initData() {
        new Thread(taskGetSystemInfo).start();

        // Title order must match the fragment order added below, since MyPagerAdapter pairs the
        // two lists by index.
        mTitles.add("关注");
        mTitles.add("广场");
        mTitles.add("附近");
        mTitles.add("应用");
        mTitles.add("网页");

        focusFragment = new FocusFragment();
        squareFragment = new SquareFragment();
        nearbyFragment = new NearbyFragment();
        appFragment = new AppFragment();
        Bundle mBundle = new Bundle();
        // The web page fragment is created with an empty "url_key" value.
        mBundle.putString("url_key", "");
        webFragment = AgentWebFragment.getInstance(mBundle);

        mFragments.add(focusFragment);
        mFragments.add(squareFragment);
        mFragments.add(nearbyFragment);
        mFragments.add(appFragment);
        mFragments.add(webFragment);
        if (UserUtils.isUserLogin()){
            new Thread(taskUserInfo).start();
        }
    }

    /**
     * Finds and wires the views, fills the drawer header from UserUtils.getUserInfo(), sets up the
     * drawer slide effect, pager, tabs and release popup, then starts the notice and update
     * requests.
     */
    private void initView() {
        img = (ImageView) findViewById(R.id.img);
        img.setOnClickListener(this);

        login_tv = (TextView) findViewById(R.id.login_tv);
        login_tv.setOnClickListener(this);

        release_img = (ImageView) findViewById(R.id.release_img);
        release_img.setOnClickListener(this);

        announcement_ll = (LinearLayout) findViewById(R.id.announcement_ll);
        announcement_ll.setOnClickListener(this);

        direct_message_ll = (LinearLayout) findViewById(R.id.direct_message_ll);
        direct_message_ll.setOnClickListener(this);

        top_up_ll = (LinearLayout) findViewById(R.id.top_up_ll);
        top_up_ll.setOnClickListener(this);

        exchange_ll = (LinearLayout) findViewById(R.id.exchange_ll);
        exchange_ll.setOnClickListener(this);

        cancel_img = (ImageView) findViewById(R.id.cancel_img);
        cancel_img.setOnClickListener(this);

        idTextview = (TextView) findViewById(R.id.id_textview);
        idProgress = (ProgressBar) findViewById(R.id.id_progress);
        layout = (LinearLayout) findViewById(R.id.layout);

        drawer_avatar_img = (ImageView) findViewById(R.id.drawer_avatar_img);
        drawer_avatar_img.setOnClickListener(this);
        ImageLoadUtil.loadImageView(UserUtils.getUserInfo().getMu_avatar(), drawer_avatar_img,
                R.drawable.detail_avatar_secret_circle);

        drawer_name_tv = (TextView) findViewById(R.id.drawer_name_tv);
        drawer_name_tv.setText(UserUtils.getUserInfo().getMu_name());

        user_vip_img = (ImageView) findViewById(R.id.user_vip_img);
        drawer_vip_data_tv = (TextView) findViewById(R.id.drawer_vip_data_tv);

        // The VIP flag is a string, so it is checked for null before being compared with "1"; any
        // other value hides both VIP views.
        if (UserUtils.getUserInfo().getIs_vip() != null && UserUtils.getUserInfo().getIs_vip().equals("1")) {
            user_vip_img.setVisibility(View.VISIBLE);
            drawer_vip_data_tv.setVisibility(View.VISIBLE);
            // When the VIP date is empty, the date view is still made visible but keeps the text
            // it already has.
            if (!TextUtils.isEmpty(UserUtils.getUserInfo().getMu_vip_date()))
                drawer_vip_data_tv.setText("VIP到期时间:" + formatDate(UserUtils.getUserInfo().getMu_vip_date()));
        } else {
            user_vip_img.setVisibility(View.GONE);
            drawer_vip_data_tv.setVisibility(View.GONE);
        }

        drawer_root_ll = (LinearLayout) findViewById(R.id.drawer_root_ll);
        drawer_root_ll.setOnClickListener(this);

        drawer_search_ll = (LinearLayout) findViewById(R.id.drawer_search_ll);
        drawer_search_ll.setOnClickListener(this);

        drawer_setting_ll = (LinearLayout) findViewById(R.id.drawer_setting_ll);
        drawer_setting_ll.setOnClickListener(this);

        drawer_help_ll = (LinearLayout) findViewById(R.id.drawer_help_ll);
        drawer_help_ll.setOnClickListener(this);

        drawer_share_ll = (LinearLayout) findViewById(R.id.drawer_share_ll);
        drawer_share_ll.setOnClickListener(this);

        drawer_app_ll = (LinearLayout) findViewById(R.id.drawer_app_ll);
        drawer_app_ll.setOnClickListener(this);

        drawer_line_ll = (LinearLayout) findViewById(R.id.drawer_line_ll);
        drawer_line_ll.setOnClickListener(this);

        settingDeleteVideoLl = (LinearLayout) findViewById(R.id.setting_delete_video_ll);
        settingDeleteVideoTv = (TextView) findViewById(R.id.setting_delete_video_tv);
        settingDeleteVideoLl.setOnClickListener(this);

        try {
            // Exceptions from reading the cache folder are caught and printed, so a failure here
            // leaves the label with its layout text instead of stopping initView.
            settingDeleteVideoTv.setText("已缓存" + ConvertUtils.byte2FitSize(FileUtils.getFolderSize(CacheUtils.getVideoCacheDir(AppUtils.getAppContext()))));
        } catch (Exception e) {
            e.printStackTrace();
        }

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.setScrimColor(getResources().getColor(R.color.scrim_color));
        // Only onDrawerSlide does work: it moves the main content with the drawer so the two
        // appear to slide together.
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Child 0 of the DrawerLayout is taken as the main content view that is moved.
                View mContent = drawer.getChildAt(0);
                View mMenu = drawerView;
                // The shift is width * (1 - scale), which equals width * slideOffset: with a 600
                // px drawer half open (offset 0.5) the content moves 300 px, and when fully open
                // it moves the full 600 px.
                float scale = 1 - slideOffset;
                mContent.setTranslationX(mMenu.getMeasuredWidth() * (1 - scale));
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.slidingTabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        // A limit of 5 is at least one less than the page count of five, so the ViewPager keeps
        // every page alive instead of destroying distant ones.
        viewPager.setOffscreenPageLimit(5);
        slidingTabLayout.setViewPager(viewPager);
        mAdapter.notifyDataSetChanged();
        slidingTabLayout.notifyDataSetChanged();//更新Title
        // Opens on the second tab (index 1), the square page, rather than the first.
        slidingTabLayout.setCurrentTab(1);

        // The three popup entries differ only in the RELEASE_TYPE extra (TEXT, IMAGE or VIDEO);
        // each one dismisses the popup first and sends a logged-out user to LoginActivity instead
        // of ReleaseActivity.
        popupWindow = new SlideFromBottomPopup(this);
        popupWindow.setTv1Listener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (UserUtils.isUserLogin()) {
                    Intent intent = new Intent(MainActivity.this, ReleaseActivity.class);
                    intent.putExtra("RELEASE_TYPE", "TEXT");
                    intentTo(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    intentTo(intent);
                }
            }
        });
        popupWindow.setTv2Listener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (UserUtils.isUserLogin()) {
                    Intent intent = new Intent(MainActivity.this, ReleaseActivity.class);
                    intent.putExtra("RELEASE_TYPE", "IMAGE");
                    intentTo(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    intentTo(intent);
                }
            }
        });
        popupWindow.setTv3Listener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (UserUtils.isUserLogin()) {
                    Intent intent = new Intent(MainActivity.this, ReleaseActivity.class);
                    intent.putExtra("RELEASE_TYPE", "VIDEO");
                    intentTo(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    intentTo(intent);
                }
            }
        });
        // initPop builds the notice popup and its views before the delayed notice request is
        // started, because showPop fills notice_text when a response has notices.
        initPop();
        // The notice request starts on a new thread one second after initView, while the update
        // check below starts at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread(taskNotice).start();
            }
        }, 1000);
        new Thread(taskUpdate).start();
    }

    /**
     * Parses and re-formats with the same "yyyy-MM-dd HH:mm" pattern, so any text after the
     * minutes, such as seconds, is dropped. If parsing fails, the date keeps its initial value of
     * the current time and that moment is formatted. Callers check for an empty string first
     * because a null input is not caught here.
     */
    public String formatDate(String string) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date();
        try {
            date = sdf.parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        string = sdf.format(date);

        return string;
    }

    @Override
    public void onBackPressed() {
        // Back presses are used in this order: an open comment box in the square, nearby or focus
        // page is closed first, then the web page gets a chance, then the drawer is closed, and
        // only after that does the two-press exit apply.
        if ((squareFragment != null && squareFragment.isEditTextBodyVisible())) {
            squareFragment.updateEditTextBodyVisible(View.GONE);
            return;
        }else if((nearbyFragment != null && nearbyFragment.isEditTextBodyVisible())){
            nearbyFragment.updateEditTextBodyVisible(View.GONE);
            return;
        }else if((focusFragment != null && focusFragment.isEditTextBodyVisible())){
            focusFragment.updateEditTextBodyVisible(View.GONE);
            return;
        }else if(webFragment != null && webFragment.canGoBack()){
            return;
        }
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (mBackKeyPressedTimes == 0) {
            Toast.makeText(this, "再按一次退出程序 ", Toast.LENGTH_SHORT).show();
            mBackKeyPressedTimes = 1;
            // The reset thread sleeps two seconds and clears the flag in finally, so the reset
            // also happens when the sleep is interrupted.
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);// 等待2秒
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        mBackKeyPressedTimes = 0;
                    }
                }
            }.start();
        } else {
            // Reached only on a second press within two seconds while the drawer is closed and no
            // fragment consumed the press.
            closeActivity();
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks test only the request code, so the toasts appear whatever the result code
        // is.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            Toast.makeText(this, "允许获取位置权限才能获取附近的信息", Toast.LENGTH_SHORT).show();
        }
        if (requestCode == DEFAULT_LOCATION_REQ_CODE) {
            Toast.makeText(this, getString(R.string.请开启位置服务后重新定位), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Most drawer entries share one pattern: TimeUtils.isFastDoubleClick() drops repeated taps,
     * the target activity is started, and closing the drawer is posted 500 ms later on the
     * handler.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img:
                // The drawer button toggles the drawer, opening it when closed and closing it when
                // open.
                if (!drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.openDrawer(GravityCompat.START);
                } else {
                    drawer.closeDrawer(GravityCompat.START);
                }
                break;
            case R.id.login_tv:
                if (!TimeUtils.isFastDoubleClick()) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intentTo(intent);
                }
                break;
            case R.id.release_img:
                popupWindow.showPopupWindow();
                break;
            case R.id.cancel_img:
                // Confirming cancels every OkHttp call tagged UploadService.CANCEL_TAG; the
                // AlertDialog dismisses itself after either button is pressed.
                new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("确定要取消上传？").setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                OkHttpUtils.getInstance().cancelTag(UploadService.CANCEL_TAG);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                break;
            case R.id.drawer_root_ll:
                closeDrawer();
                break;
            case R.id.drawer_avatar_img:
                //个人信息
                if (!TimeUtils.isFastDoubleClick()) {
                    Intent intent = new Intent(this, MineInfoActivity.class);
                    intentTo(intent);
                    handler.postDelayed(() -> closeDrawer(), 500);
                }
                break;
            case R.id.top_up_ll:
                if (!TimeUtils.isFastDoubleClick()) {
                    intentTo(new Intent(this, RechargeActivity.class));
                    handler.postDelayed(() -> closeDrawer(), 500);
                }
                break;
            case R.id.exchange_ll:
                if (!TimeUtils.isFastDoubleClick()) {
                    Intent intent = new Intent(this, ExChangeActivity.class);
                    intentTo(intent);
                    handler.postDelayed(() -> closeDrawer(), 500);
                }
                break;
            case R.id.announcement_ll:
                if (!TimeUtils.isFastDoubleClick()) {
                    Intent intent = new Intent(this, MessageActivity.class);
                    // MessageActivity receives the tab to open in its "index" extra: 0 for
                    // announcements here and 1 for direct messages in the next case.
                    intent.putExtra("index", 0);
                    intentTo(intent);
                    handler.postDelayed(() -> closeDrawer(), 500);
                }
                break;
            case R.id.direct_message_ll:
                if (!TimeUtils.isFastDoubleClick()) {
                    Intent intent = new Intent(this, MessageActivity.class);
                    intent.putExtra("index", 1);
                    intentTo(intent);
                    handler.postDelayed(() -> closeDrawer(), 500);
                }
                break;
            case R.id.drawer_search_ll:
                if (!TimeUtils.isFastDoubleClick()) {

                    Intent intent = new Intent(this, SearchActivity.class);
                    intentTo(intent);
                    handler.postDelayed(() -> closeDrawer(), 500);
                }
                break;
            case R.id.drawer_share_ll:
                if (!TimeUtils.isFastDoubleClick()) {
                    intentTo(new Intent(this, ShareActivity.class));
                    handler.postDelayed(() -> closeDrawer(), 500);
                }
                break;
            case R.id.drawer_app_ll:
                if (!TimeUtils.isFastDoubleClick()) {
                    Intent myDownIntent = new Intent(this, DownloadListActivity.class);
                    // The download list is opened with "isDownloaded" set to false.
                    myDownIntent.putExtra("isDownloaded", false);
                    intentTo(myDownIntent);
                    handler.postDelayed(() -> closeDrawer(), 500);
                }
                break;
            case R.id.drawer_help_ll:
                if (!TimeUtils.isFastDoubleClick()) {
                    intentTo(new Intent(this, FQAActivity.class));
                    handler.postDelayed(() -> closeDrawer(), 500);

                }
                break;
            case R.id.drawer_line_ll:
                if (!TimeUtils.isFastDoubleClick()) {
                    intentTo(new Intent(this, PlayLineActivity.class));
                    handler.postDelayed(() -> closeDrawer(), 500);
                }
                break;
            // After the cache is cleared the label is set straight to "0.00B" instead of being
            // recomputed; an IOException leaves the label unchanged and shows no toast.
            case R.id.setting_delete_video_ll:
                new AlertDialog.Builder(this).setTitle(getString(R.string.温馨提示)).setMessage(getString(R.string.您确定要清除视频缓存吗)).setPositiveButton(getString(R.string.确定),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    CacheUtils.cleanVideoCacheDir(AppUtils.getAppContext());
                                    settingDeleteVideoTv.setText("0.00B");
                                    Toast.makeText(MainActivity.this, getString(R.string.清除成功), Toast.LENGTH_SHORT).show();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).setNegativeButton(getString(R.string.取消), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                break;

            case R.id.drawer_setting_ll:
                if (!TimeUtils.isFastDoubleClick()) {
                    intentTo(new Intent(this, SettingActivity.class));
                    handler.postDelayed(() -> closeDrawer(), 500);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Checks the drawer first, so the delayed closes posted from onClick have no effect if the
     * drawer was already closed.
     */
    private void closeDrawer() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    @AfterPermissionGranted(RC_LOCATION_PERM)
    public void locationTask() {
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

        if (EasyPermissions.hasPermissions(this, perms)) {
            if (!ifGoLocation()) {
                EventBus.getDefault().post(new LocationEvent(LocationEvent.SUCCESS));
            } else {
                startLocation();
                EventBus.getDefault().post(new LocationEvent(LocationEvent.START));
            }

        } else {
            EventBus.getDefault().post(new LocationEvent(LocationEvent.REJECT));
            EasyPermissions.requestPermissions(this, getString(R.string.请允许获取定位权限才能获取附近的信息),
                    RC_LOCATION_PERM, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the results to EasyPermissions with this activity as the callback target, which
        // then calls onPermissionsGranted or onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Follows the same branch as locationTask, so a grant either reuses the stored fix or
        // starts a new one.
        if (!ifGoLocation()) {
            EventBus.getDefault().post(new LocationEvent(LocationEvent.SUCCESS));
        } else {
            startLocation();
            EventBus.getDefault().post(new LocationEvent(LocationEvent.START));
        }

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // REJECT is posted on every denial; the app settings dialog is shown only when a
        // permission is permanently denied, and returning from it reaches the
        // DEFAULT_SETTINGS_REQ_CODE case in onActivityResult.
        EventBus.getDefault().post(new LocationEvent(LocationEvent.REJECT));
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .build()
                    .show();
        }
    }

    /**
     * Returns true when a new fix is needed: a coordinate is missing from Hawk (so it reads as
     * "0"), or the stored fix is at least DEFAULT_TIME old. The time default of 2 ms makes the age
     * huge on first run. Example: a fix stored 10 minutes ago gives 600,000 < 1,800,000, so false
     * is returned and the stored fix is reused.
     */
    public static boolean ifGoLocation() {

        String latitude = Hawk.get(LocationEvent.LATITUDE, "0");
        String longitude = Hawk.get(LocationEvent.LONGITUDE, "0");
        long location_time = Hawk.get(LocationEvent.LOCATION_TIME,(long)2);
        Log.d("LocationService", "(System.currentTimeMillis() - location_time):" + (System.currentTimeMillis() - location_time));
        Log.d("LocationService", "latitude:" + latitude);
        Log.d("LocationService", "longitude:" + longitude);
        if (latitude.equals("0") || longitude.equals("0")
                || System.currentTimeMillis() - location_time >= DEFAULT_TIME) {
            return true;
        }
        return false;
    }


    /**
     * 初始化定位参数
     */
    private void initLocation() {
        Log.d("LocationService", "初始化");
        //初始化client
        locationClient = new AMapLocationClient(this);
        //设置定位参数
        locationOption = getDefaultOption();
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
    }

    /**
     * Builds the single-fix, high-accuracy options: network positioning is not forced behind GPS,
     * requests time out after 30 seconds, a reverse-geocoded address is requested, and cached
     * fixes may be used.
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        mOption.setGpsFirst(false);//设置是否gps优先
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间
        mOption.setInterval(2000);//设置定位间隔
        mOption.setNeedAddress(true);//设置是否返回逆地理地址信息
        mOption.setOnceLocation(true);//设置是否单次定位
        mOption.setOnceLocationLatest(false);//设置是否等待wifi刷新
        // setLocationProtocol is a static method, so HTTPS is set for the option class as a whole,
        // not just for mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);//设置网络请求的协议
        mOption.setSensorEnable(false);//设置是否使用传感器
        mOption.setWifiScan(true); //设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true); //设置是否使用缓存定位
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);//设置逆地理信息的语言
        return mOption;
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        Log.d("LocationService", "开始");
        locationClient.startLocation();
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        Log.d("LocationService", "停止");
        locationClient.stopLocation();
    }

    /**
     * 销毁定位
     */
    private void destroyLocation() {
        // The null check lets destroyLocation run more than once without error; after it runs,
        // both the client and its options are null.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * 检测GPS或网络定位是否开启
     *
     * @param context
     * @return true 表示开启
     */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        //gps定位
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        //网络定位
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return true;

        }
        return false;
    }

    /**
     * Runs on the main thread because it changes views. A login redraws the drawer header from
     * UserUtils.getUserInfo() and, for a VIP user, stores "2" under the Hawk key "line"; a logout
     * clears the name and resets the avatar to the default drawable.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent loginEvent) {
        if (loginEvent.getLogin_type().equals(LoginEvent.LOGIN_IN)) {
            drawer_name_tv.setText(UserUtils.getUserInfo().getMu_name());
            ImageLoadUtil.loadCircleImageView(UserUtils.getUserInfo().getMu_avatar(), drawer_avatar_img, R.drawable.detail_avatar_secret_circle);
            if (UserUtils.getUserInfo().getIs_vip() != null && UserUtils.getUserInfo().getIs_vip().equals("1")) {
                user_vip_img.setVisibility(View.VISIBLE);
                // The VIP date view is shown only when a date is present; without a date it keeps
                // whatever visibility it had before.
                if (!TextUtils.isEmpty(UserUtils.getUserInfo().getMu_vip_date())) {
                    drawer_vip_data_tv.setVisibility(View.VISIBLE);
                    drawer_vip_data_tv.setText("VIP到期时间:" + formatDate(UserUtils.getUserInfo().getMu_vip_date()));
                }
                Hawk.put("line", "2");
            } else {
                user_vip_img.setVisibility(View.GONE);
                drawer_vip_data_tv.setVisibility(View.GONE);
            }
        } else if (loginEvent.getLogin_type().equals(LoginEvent.LOGIN_OUT)) {
            drawer_name_tv.setText("");
            drawer_avatar_img.setImageResource(R.drawable.detail_avatar_secret_circle);
        }
    }

    /**
     * Refreshes only the part named by the event type: the name, the avatar, or the VIP views and
     * their date. A VIP user again gets "2" stored under "line", and an unknown type changes
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUserEvent(UpdateUserEvent updateUserEvent) {
        if (updateUserEvent.getUpdate_type().equals(UpdateUserEvent.NAME)) {
            drawer_name_tv.setText(UserUtils.getUserInfo().getMu_name());
        } else if (updateUserEvent.getUpdate_type().equals(UpdateUserEvent.IMAGE)) {
            ImageLoadUtil.loadCircleImageView(UserUtils.getUserInfo().getMu_avatar(), drawer_avatar_img, R.drawable.detail_avatar_secret);
        } else if (updateUserEvent.getUpdate_type().equals(UpdateUserEvent.VIP)) {
            if (UserUtils.getUserInfo().getIs_vip() != null && UserUtils.getUserInfo().getIs_vip().equals("1")) {
                user_vip_img.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(UserUtils.getUserInfo().getMu_vip_date())) {
                    drawer_vip_data_tv.setVisibility(View.VISIBLE);
                    drawer_vip_data_tv.setText("VIP到期时间:" + formatDate(UserUtils.getUserInfo().getMu_vip_date()));
                }
                Hawk.put("line", "2");
            } else {
                user_vip_img.setVisibility(View.GONE);
                drawer_vip_data_tv.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Sends the user id and the stored coordinates as JSON, encrypted and posted as the single
     * form field "data". The response is decrypted and any non-zero code shows its "message";
     * network errors are ignored, and a JSONException is only printed.
     */
    public void uploadUserAddress(String path) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("uId", UserUtils.getUserId());
            jsonObject.put("lat", Hawk.get(LocationEvent.LATITUDE, "0"));
            jsonObject.put("lng", Hawk.get(LocationEvent.LONGITUDE, "0"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = AesEncryptionUtil.encrypt(jsonObject.toString(), "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER");

        OkHttpUtils
                .post()
                .addParams("data", data)
                .getParams()
                .url(path)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(AesEncryptionUtil.decrypt(response, "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER"));
                            int code = jsonObject.getInt("code");
                            if (code != 0) {
                                Toast.makeText(AppUtils.getAppContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Fetches the server copy of the current user. With code 0 it compares tokens: a mismatch
     * deletes the stored "user" and opens login, while a match stores the new user and redraws the
     * drawer header. Code 2 also deletes the user and opens login, and any other code shows the
     * server message.
     */
    public void doUserInfo(String path) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("uId", UserUtils.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = AesEncryptionUtil.encrypt(jsonObject.toString(), "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER");

        OkHttpUtils
                .post()
                .addParams("data", data)
                .getParams()
                .url(path)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Type userType = new TypeToken<UserModel>() {
                        }.getType();
                        try {
                            JSONObject jsonObject = new JSONObject(AesEncryptionUtil.decrypt(response, "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER"));
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                JSONObject json = jsonObject.getJSONObject("data");
                                // The "data" object is turned back into text and parsed into
                                // UserModel with the same Gson instance used by the other
                                // requests.
                                UserModel user = gson.fromJson(json.toString().trim(), userType);
                                // 服务端token与本地不一致时要求重新登录
                                if (!user.getMu_token().equals(UserUtils.getUserInfo().getMu_token())) {
                                    Hawk.delete("user");
                                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                    intentTo(intent);
                                    Toast.makeText(MainActivity.this, "密码已被修改，请重新登录!", Toast.LENGTH_LONG).show();
                                } else {
                                    // The drawer header below is redrawn through
                                    // UserUtils.getUserInfo() after this put, not from the local
                                    // user variable.
                                    Hawk.put("user", user);
                                    ImageLoadUtil.loadImageView(UserUtils.getUserInfo().getMu_avatar(), drawer_avatar_img, R.drawable.detail_avatar_secret_circle);
                                    drawer_name_tv.setText(UserUtils.getUserInfo().getMu_name());
                                    if (UserUtils.getUserInfo().getIs_vip() != null && UserUtils.getUserInfo().getIs_vip().equals("1")) {
                                        user_vip_img.setVisibility(View.VISIBLE);
                                        if (!TextUtils.isEmpty(UserUtils.getUserInfo().getMu_vip_date())) {
                                            drawer_vip_data_tv.setVisibility(View.VISIBLE);
                                            drawer_vip_data_tv.setText("VIP到期时间:" + formatDate(UserUtils.getUserInfo().getMu_vip_date()));
                                        }
                                    } else {
                                        user_vip_img.setVisibility(View.GONE);
                                        drawer_vip_data_tv.setVisibility(View.GONE);
                                    }
                                }
                            } else if(code == 2){
                                Hawk.delete("user");
                                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                intentTo(intent);
                                Toast.makeText(MainActivity.this, "账号已被禁用，请重新登录!", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(MainActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Asks for page 1 of the notices. On code 0 the list is replaced rather than appended to, and
     * the popup opens only when the new list has at least one entry; other codes show the server
     * message.
     */
    private void getNotice(String path) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("page", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = AesEncryptionUtil.encrypt(jsonObject.toString(), "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER");

        OkHttpUtils
                .post()
                .addParams("data", data)
                .getParams()
                .url(path)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(AesEncryptionUtil.decrypt(response, "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER"));
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                JSONObject jsonObject_data = jsonObject.getJSONObject("data");
                                JSONArray jsonArray = jsonObject_data.getJSONArray("list");
                                List<MessageModel> tempList = gson.fromJson(jsonArray.toString(), messageType);
                                noticeList.clear();
                                noticeList.addAll(tempList);
                                if (noticeList.size() > 0)
                                    showPop();
                            } else {
                                Toast.makeText(AppUtils.getAppContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Builds the notice popup once. It fills the screen, takes focus, and ignores touches outside
     * it, so the confirm button is the way to dismiss it. The drawer is passed only for layout
     * parameters, and the view is not attached to it.
     */
    private void initPop() {
        popView = LayoutInflater.from(this).inflate(R.layout.popwindow_notice, drawer, false);
        btn_sure = (TextView) popView.findViewById(R.id.btn_sure);
        notice_text = (TextView) popView.findViewById(R.id.notice_text);
        noticePop = new PopupWindow(popView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        noticePop.setFocusable(true);
        noticePop.setOutsideTouchable(false);
    }

    /**
     * Shows the first notice and binds the confirm button to step through the queue: each press
     * removes the head and shows the next, and the popup closes once the list is empty. Three
     * notices take three presses.
     */
    private void showPop() {

        notice_text.setText(noticeList.get(0).getMm_content());
        // noticePop is set by initPop before the notice request starts, so this check matters only
        // if showPop is reached without initPop.
        if (noticePop != null) {
            noticePop.showAtLocation(drawer, Gravity.CENTER, 0, 0);
        }
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // remove(Object) removes the first element equal to the head, so one notice leaves
                // the queue for each press.
                noticeList.remove(noticeList.get(0));
                if (noticeList.size() <= 0) {
                    if (noticePop != null) {
                        noticePop.dismiss();
                    }

                } else {
                    notice_text.setText(noticeList.get(0).getMm_content());
                }
            }
        });
    }

    /**
     * Sends the installed version code and name with type "1". On code 0 the "data" object is
     * parsed into UpdateInfo and passed to UpdateAgent.check() with fixed flags; other codes and
     * network errors are ignored without a toast.
     */
    public void checkUpdate(String path) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("mv_code_num", AppUtils.getAppVersionCode(this));
            jsonObject.put("mv_version", AppUtils.getAppVersionName(this));
            jsonObject.put("type", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = AesEncryptionUtil.encrypt(jsonObject.toString(), "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER");

        OkHttpUtils
                .post()
                .addParams("data", data)
                .getParams()
                .url(path)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Type updateType = new TypeToken<UpdateInfo>() {
                        }.getType();
                        try {
                            JSONObject jsonObject = new JSONObject(AesEncryptionUtil.decrypt(response, "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER"));
                            int code = jsonObject.getInt("code");

                            if (code == 0) {
                                JSONObject json = jsonObject.getJSONObject("data");

                                // updateModel is kept in a field, so the parsed update info stays
                                // available after this callback returns.
                                updateModel = gson.fromJson(json.toString().trim(), updateType);

                                new UpdateAgent(MainActivity.this, updateModel, true, false, 888, true, false).check();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Requests page 1 of the system info. On code 0 the model is saved under SYSTEM_INFO and the
     * fetch time under WEB_URL_TIME before webFragment.showHomePage() is called; other codes show
     * the server message.
     */
    private void getSystemInfo(String path) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("page", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = AesEncryptionUtil.encrypt(jsonObject.toString(), "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER");

        OkHttpUtils
                .post()
                .addParams("data", data)
                .getParams()
                .url(path)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(AesEncryptionUtil.decrypt(response, "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER"));
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                JSONObject json_data = jsonObject.getJSONObject("data");

                                SystemInfoModel systemInfoModel = gson.fromJson(json_data.toString(), systemInfoType);
                                Hawk.put(SYSTEM_INFO, systemInfoModel);
                                Hawk.put(WEB_URL_TIME, System.currentTimeMillis());
                                // Called only after both Hawk writes above, so the web page
                                // fragment shows its home page once the new system info is stored.
                                webFragment.showHomePage();
                            } else {
                                Toast.makeText(AppUtils.getAppContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Each getDns method joins Constant.HOST_HTTP, the DOMAIN value read at class load,
     * Constant.HOST_PORT and a fixed API path, then calls the matching request method on the
     * current thread.
     */
    private void getDnsUploadUserAddress() {
        String curDomain = DOMAIN;
        uploadUserAddress(Constant.HOST_HTTP + curDomain + Constant.HOST_PORT + "/api/users/post_addr");
    }

    private void getDnsUserInfo() {
        String curDomain = DOMAIN;
        doUserInfo(Constant.HOST_HTTP + curDomain + Constant.HOST_PORT + "/api/users/userdata");
    }

    private void getDnsNotice() {
        String curDomain = DOMAIN;
        getNotice(Constant.HOST_HTTP + curDomain + Constant.HOST_PORT + "/api/messages/listAll");
    }

    private void getDnsUpdate() {
        String curDomain = DOMAIN;
        checkUpdate(Constant.HOST_HTTP + curDomain + Constant.HOST_PORT + "/api/version/getVersion");
    }

    private void getDnsGetSystemInfo() {
        String curDomain = DOMAIN;
        getSystemInfo(Constant.HOST_HTTP + curDomain + Constant.HOST_PORT + "/api/system/getInfo");
    }

    /**
     * Serves the page instances already built in initData instead of creating new ones in getItem,
     * and takes page titles from mTitles at the same index.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count is the size of mFragments, so a title must be added to mTitles for
            // every fragment, or getPageTitle will go out of range.
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }

}
