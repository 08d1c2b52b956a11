/*
 * Loads a user's album page by page, and a set of banner ads, for an attached view, each on a new
 * background thread. A caller first stores the request fields (user id, page, page size, or ads
 * id) through getUserAlbumDataTask or getAdsDataTask. A Runnable then builds the URL from the
 * current domain and calls getUserAlbumData or getADSData. Each request sends its JSON body
 * AES-encrypted as the single form field "data". Each reply is decrypted, its "code" is checked,
 * and its "data" payload is parsed with Gson into models passed to the view; a non-zero code shows
 * the server's "message" as a toast.
 */
package com.yh.sharecircle.mvp.presenter;

import android.os.Handler;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mylibrary.Constant;
import com.mylibrary.okhttputils.OkHttpUtils;
import com.mylibrary.okhttputils.callback.StringCallback;
import com.mylibrary.utils.AesEncryptionUtil;
import com.mylibrary.utils.AppUtils;
import com.yh.sharecircle.model.BannerModel;
import com.yh.sharecircle.model.CircleModel;
import com.yh.sharecircle.mvp.base.BasePresenter;
import com.yh.sharecircle.mvp.view.UserAlbumView;
import com.yh.sharecircle.ui.home.activity.MainActivity;
import com.yh.sharecircle.utils.UserUtils;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAlbumPresenter extends BasePresenter<UserAlbumView> {
    /**
     * Shared by both response handlers to turn the parsed JSON arrays into model lists.
     */
    private Gson gson = new GsonBuilder().create();
    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * the presenter; onBefore posts loading UI through it because the request is started from a
     * worker thread.
     */
    private Handler handler = new Handler();
    /**
     * The anonymous TypeToken subclass keeps the generic List<CircleModel> type, so Gson builds
     * the elements as CircleModel objects rather than maps.
     */
    private Type circleModelsType = new TypeToken<List<CircleModel>>() {
    }.getType();

    private Type bannerType = new TypeToken<List<BannerModel>>() {
    }.getType();

    /**
     * Set by getUserAlbumDataTask and copied by getUserAlbumData, which sends it as attentionuId.
     */
    private String mu_id;
    /**
     * Ads id set by getAdsDataTask and sent as mcId by getADSData.
     */
    private String mcAdsId;
    /**
     * Page 1 means a fresh load: it drives showLoading, the error and empty views and getNewData,
     * and any other page is handled as a load-more.
     */
    private int page = 1;
    /**
     * Page size sent to the server and compared with the returned count to decide whether the list
     * has ended.
     */
    private int perPage = 10;

    /**
     * Attaches the view at construction; every callback below null-checks mvpView before using it.
     */
    public UserAlbumPresenter(UserAlbumView userAlbumView) {
        attachView(userAlbumView);
    }

    /**
     * Stores the request fields in the presenter before the thread starts; the worker copies them
     * when it builds the request, and its reply is read with that copy. Both branches of
     * ifErrorViewClick do the same thing.
     */
    public void getUserAlbumDataTask(String id, int tempPage, int tempPerPage, boolean ifErrorViewClick) {
        mu_id = id;
        page = tempPage;
        perPage = tempPerPage;
        if (!ifErrorViewClick) {
            new Thread(taskUserAlbumData).start();
        } else {
            new Thread(taskUserAlbumData).start();
        }
    }

    /**
     * Stores the ads id, then starts taskAdsData on a new thread, which reads the field when it
     * builds the request.
     */
    public void getAdsDataTask(String mcadsId) {
        mcAdsId = mcadsId;
        new Thread(taskAdsData).start();
    }

    /**
     * 用户相册的数据
     *
     * @param path
     */
    public void getUserAlbumData(String path) {
        // this request's page, size and user, read by its reply though a later call changes the fields
        final int page = this.page, perPage = this.perPage;
        final String mu_id = this.mu_id;
        // A JSONException while filling the body is only printed, and the partly built body is
        // still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", page);
            jsonObject.put("perPage", perPage);
            jsonObject.put("uId", UserUtils.getUserId());
            jsonObject.put("attentionuId", mu_id);
            jsonObject.put("type", UserUtils.getVipType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole JSON body is encrypted and sent as the single form parameter data; the reply
        // is decrypted with the same key and IV.
        String data = AesEncryptionUtil.encrypt(jsonObject.toString(), "YOUR_AES_KEY", "YOUR_AES_IV");
        OkHttpUtils.post().addParams("data", data)
                .getParams()
                .url(path)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // Posted through handler because the call is made off the main thread;
                        // only a first-page load shows the loading indicator.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (page == 1) {
                                    if (mvpView != null) {
                                        mvpView.showLoading();
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (mvpView != null) {
                            // A failed first page swaps in the error view, while a failed
                            // load-more only hides loading and leaves the list as it is.
                            if (page == 1) {
                                mvpView.setErrorView();
                            }
                            mvpView.hideLoading();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Loading is hidden before parsing, so it clears whether the reply
                        // succeeds, fails to parse or carries a non-zero code.
                        if (mvpView != null) {
                            mvpView.hideLoading();
                        }
                        try {
                            // If decryption yields text that is not JSON, or "code", "data" or
                            // "list" is missing, the JSONException is caught. In that case a
                            // first page shows the error view.
                            JSONObject jsonObject = new JSONObject(AesEncryptionUtil.decrypt(response, "YOUR_AES_KEY", "YOUR_AES_IV"));
                            // 判断code码
                            int code = jsonObject.getInt("code");
                            System.out.println("code:" + code);
                            // Code 0 is success; any other code shows the server's message and
                            // leaves the list unchanged.
                            if (code == 0) {
                                JSONObject json_data = jsonObject.getJSONObject("data");
                                JSONArray jsonArray_list = json_data.getJSONArray("list");
                                // The list array is serialized back to text and parsed by Gson
                                // using circleModelsType.
                                List<CircleModel> tempList = gson.fromJson(jsonArray_list.toString().trim(), circleModelsType);
                                // Page 1 replaces the data through getNewData, calling
                                // setEmptyView first when the list is empty; every other page
                                // appends through getLoadMoreData, even when it is empty.
                                if (page == 1) {
                                    if (tempList.size() == 0 && tempList.isEmpty()) {
                                        if (mvpView != null) {
                                            mvpView.setEmptyView();
                                        }
                                    }
                                    if (mvpView != null) {
                                        mvpView.getNewData(tempList);
                                    }

                                } else {
                                    //LoadMore获取新数据成功
                                    if (mvpView != null) {
                                        mvpView.getLoadMoreData(tempList);
                                    }
                                }
                                // End-of-list check, with perPage 10: page 3 returning 0 items, or
                                // page 1 returning 7 items, calls setEndView; page 1 returning 0
                                // items does not, because it already showed the empty view;
                                // exactly 10 items leaves load-more open.
                                if (tempList.isEmpty() || tempList.size() <= 0) {
                                    if (page != 1) {
                                        if (mvpView != null) {
                                            mvpView.setEndView();
                                        }
                                    }
                                } else if (tempList.size() < perPage) {
                                    if (mvpView != null) {
                                        mvpView.setEndView();
                                    }
                                }
                            } else {
                                // Needs a message field; if it is absent, getString throws and the
                                // catch below handles the exception.
                                Toast.makeText(AppUtils.getAppContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (mvpView != null && page == 1) mvpView.setErrorView();
                        }
                    }
                });
    }


    /**
     * 页面广告的获取
     *
     * @param path
     */
    public void getADSData(String path) {
        // The body holds only mcId and is encrypted the same way as the album request.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mcId", mcAdsId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = AesEncryptionUtil.encrypt(jsonObject.toString(), "YOUR_AES_KEY", "YOUR_AES_IV");
        OkHttpUtils.post().addParams("data", data)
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

                    // Network failures are ignored here; this request shows no loading indicator,
                    // so there is nothing to clear.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(AesEncryptionUtil.decrypt(response, "YOUR_AES_KEY", "YOUR_AES_IV"));
                            // 判断code码
                            int code = jsonObject.getInt("code");
                            System.out.println("code:" + code);
                            if (code == 0) {
                                JSONObject json_data = jsonObject.getJSONObject("data");
                                // Here list is an object, not an array, and the banners come from
                                // its imgAds array; a reply without either throws, and the
                                // exception is only logged.
                                JSONObject jsonObject_list = json_data.getJSONObject("list");
                                JSONArray jsonArray_imgads = jsonObject_list.getJSONArray("imgAds");
                                List<BannerModel> tempList = gson.fromJson(jsonArray_imgads.toString(), bannerType);
                                if (mvpView != null) {
                                    mvpView.getAdsData(tempList);
                                }

                            } else {
                                Toast.makeText(AppUtils.getAppContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }


    /**在后台线程中请求用户相册的数据*/
    Runnable taskUserAlbumData = new Runnable() {
        @Override
        public void run() {
            getDnsUserAlbum();
        }
    };

    /**
     * Reads MainActivity.DOMAIN when the thread runs and joins it with the scheme and port
     * constants from Constant to form the album URL.
     */
    private void getDnsUserAlbum() {
        String curDomain = MainActivity.DOMAIN;
        getUserAlbumData(Constant.HOST_HTTP + curDomain + Constant.HOST_PORT + "/api/users/userImage");
    }

    /**
     * Runs getDnsAds on the thread started by getAdsDataTask.
     */
    Runnable taskAdsData = new Runnable() {
        @Override
        public void run() {
            getDnsAds();
        }
    };

    /**
     * Builds the ads URL the same way, using the domain that is current when the thread runs.
     */
    private void getDnsAds() {
        String curDomain = MainActivity.DOMAIN;
        getADSData(Constant.HOST_HTTP + curDomain + Constant.HOST_PORT + "/api/ads/index");
    }

}
