/*
 * Loads a user's home profile and sends a follow request for that user, each on a new background
 * thread. getUserInfoTask or attentionUserTask stores the target user id in the shared user_id
 * field and starts a Runnable. That Runnable builds the URL from the current domain and calls
 * getUserInfo or attentionUser, which read user_id when they build the body. Both requests send an
 * AES-encrypted JSON body as the form field "data" and decrypt the reply before checking its
 * "code". A profile reaches the view as a UserModel through setSuccessView, and a follow result
 * through successAttention.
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
import com.yh.sharecircle.model.UserModel;
import com.yh.sharecircle.mvp.base.BasePresenter;
import com.yh.sharecircle.mvp.view.UserInfoView;
import com.yh.sharecircle.ui.home.activity.MainActivity;
import com.yh.sharecircle.utils.UserUtils;

import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoPresenter extends BasePresenter<UserInfoView> {
    private Gson gson = new GsonBuilder().create();
    /**
     * Bound to the looper of the thread that constructs the presenter; loading and error updates
     * from the callbacks are posted through it.
     */
    private Handler handler = new Handler();
    /**
     * Target user, set by both task methods and read by both request builders: it is sent as
     * attentionuId for the profile and as attentionId for the follow.
     */
    private String user_id;
    /**
     * TypeToken for a single UserModel, used to parse the whole data object.
     */
    private Type userType = new TypeToken<UserModel>() {
    }.getType();

    public UserInfoPresenter(UserInfoView userInfoView) {
        attachView(userInfoView);
    }

    /**
     * Stores the target id, then starts taskGetUserInfo on a new thread; either value of
     * ifErrorViewClick takes the same path.
     */
    public void getUserInfoTask(String u_id, boolean ifErrorViewClick) {
        user_id = u_id;
        if (!ifErrorViewClick) {
            new Thread(taskGetUserInfo).start();
        } else {
            new Thread(taskGetUserInfo).start();
        }
    }

    /**
     * Stores the user to follow and starts taskAttentionUser on a new thread.
     */
    public void attentionUserTask(String u_id) {
        user_id = u_id;
        new Thread(taskAttentionUser).start();
    }

    /**
     * 获取用户主页信息
     *
     * @param path
     */
    public void getUserInfo(String path) {
        // The body carries the viewer's id and VIP type from UserUtils plus the target id; a
        // JSONException while building it is only printed.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uId", UserUtils.getUserId());
            jsonObject.put("attentionuId", user_id);
            jsonObject.put("type", UserUtils.getVipType());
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
                        // Loading is shown for every profile load, because this request has no
                        // paging.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mvpView != null) {
                                    mvpView.showLoading();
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
                        // A network failure posts setErrorView; unlike attentionUser, this handler
                        // does not call hideLoading.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mvpView != null) {
                                    mvpView.setErrorView();
                                }
                            }
                        });
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        try {
                            JSONObject jsonObject = new JSONObject(AesEncryptionUtil.decrypt(response, "YOUR_AES_KEY", "YOUR_AES_IV"));
                            // This empty model is replaced by the Gson result on success and is
                            // not used otherwise.
                            UserModel user = new UserModel();
                            // 判断code码
                            int code = jsonObject.getInt("code");
                            System.out.println("code:" + code);
                            if (code == 0) {
                                JSONObject json_data = jsonObject.getJSONObject("data");
                                // The whole data object maps onto one UserModel.
                                user = gson.fromJson(json_data.toString(), userType);
                                if (mvpView != null) {
                                    mvpView.setSuccessView(user);
                                }
                            } else {
                                // A non-zero code shows the error view and toasts the server's
                                // message; a reply that fails to parse shows the error view only.
                                if (mvpView != null) {
                                    mvpView.setErrorView();
                                }
                                Toast.makeText(AppUtils.getAppContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (mvpView != null) mvpView.setErrorView();
                        }
                    }
                });
    }


    /**
     * 关注用户
     *
     * @param path
     */
    public void attentionUser(String path) {
        // Follow body: the target as attentionId and the current user as uId, encrypted in the
        // same way as the profile request.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("attentionId", user_id);
            jsonObject.put("uId", UserUtils.getUserId());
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
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mvpView != null) {
                                    // Loading with text here, unlike the profile request's plain
                                    // showLoading.
                                    mvpView.showLoading("正在加载中...");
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
                        // A failed follow only hides loading; it shows no error view and no toast.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mvpView != null) {
                                    mvpView.hideLoading();
                                }
                            }
                        });
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Hidden first, so a success, a non-zero code or a parse failure all end
                        // with loading cleared.
                        if (mvpView != null) {
                            mvpView.hideLoading();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(AesEncryptionUtil.decrypt(response, "YOUR_AES_KEY", "YOUR_AES_IV"));
                            // 判断code码
                            int code = jsonObject.getInt("code");
                            System.out.println("code:" + code);
                            if (code == 0) {
                                if (mvpView != null) {
                                    mvpView.successAttention();
                                }
                            } else {
                                Toast.makeText(AppUtils.getAppContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Any parse failure, including a missing code or message, shows a
                            // fixed failure toast.
                            Toast.makeText(AppUtils.getAppContext(), "操作失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * 在后台线程中请求用户主页信息
     */
    Runnable taskGetUserInfo = new Runnable() {

        @Override
        public void run() {
            getDnsUserInfo();
        }
    };

    /**
     * Builds the profile URL from the domain that is current when the background thread runs.
     */
    private void getDnsUserInfo() {
        String curDomain = MainActivity.DOMAIN;
        getUserInfo(Constant.HOST_HTTP + curDomain + Constant.HOST_PORT + "/api/users/userHome");
    }

    Runnable taskAttentionUser = new Runnable() {
        @Override
        public void run() {
            getDnsAttentionUser();
        }
    };

    /**
     * Builds the follow URL the same way, reading the domain when the thread runs.
     */
    private void getDnsAttentionUser() {
        String curDomain = MainActivity.DOMAIN;
        attentionUser(Constant.HOST_HTTP + curDomain + Constant.HOST_PORT + "/api/users/attentionUser");
    }
}
