/*
 * Loads one entry's detail and sends like, add-comment, delete-entry and delete-comment requests
 * for it, each as an encrypted POST to a path on the current domain. A public *Task method stores
 * its ids in fields and runs a Runnable whose getDns* method builds the URL from
 * MainActivity.DOMAIN and calls the matching request method, which reads those fields into a JSON
 * body. Each body is AES-encrypted with AES_KEY and AES_IV and sent as the single form field data.
 * Each reply is decrypted and parsed: code 0 means success, and any other code carries a message
 * shown as a toast. Results reach the attached view through mvpView.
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
import com.yh.sharecircle.model.CircleModel;
import com.yh.sharecircle.model.CommentItem;
import com.yh.sharecircle.mvp.base.BasePresenter;
import com.yh.sharecircle.mvp.view.UserAlbumDetailView;
import com.yh.sharecircle.ui.home.activity.MainActivity;
import com.yh.sharecircle.utils.UserUtils;

import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAlbumDetailPresenter extends BasePresenter<UserAlbumDetailView> {

    // AES key and IV used for request and response payloads
    private static final String AES_KEY = "YOUR_AES_KEY_16B";
    private static final String AES_IV = "YOUR_AES_IV_16BY";

    /**
     * Request inputs shared between a *Task setter and the request method it triggers; each holds
     * only the last value set, so a later call overwrites the earlier one.
     */
    private String mrId;
    /**
     * Comment text and reply target are read only by addComment.
     */
    private String mcText;
    private String mcReplyuId;
    /**
     * Comment id is read only by deleteComment.
     */
    private String mcId;
    /**
     * One Gson instance is reused to map the data object of every reply.
     */
    private Gson gson = new GsonBuilder().create();
    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs the
     * presenter; that thread must have one, or construction throws.
     */
    private Handler handler = new Handler();
    /**
     * The anonymous TypeToken subclass keeps the target type at runtime so gson.fromJson can build
     * a CircleModel.
     */
    private Type circleType = new TypeToken<CircleModel>() {
    }.getType();
    private Type commentItemType = new TypeToken<CommentItem>() {
    }.getType();

    /**
     * Attaches the view at once, so mvpView is set before any request callback can run; every
     * callback still checks it for null.
     */
    public UserAlbumDetailPresenter(UserAlbumDetailView userAlbumDetailView) {
        attachView(userAlbumDetailView);
    }


    public void getAlbumDetailTask(String id, boolean ifErrorViewClick) {
        // mrId is assigned before Thread.start, so the write is visible when the new thread reads
        // it in getAlbumDetail.
        mrId = id;
        if (ifErrorViewClick) {
            new Thread(taskGetAlbumDetail).start();
        } else {
            new Thread(taskGetAlbumDetail).start();
        }
    }

    // An action is sent from the caller's thread (OkHttp sends it on its own), so the ids are
    // read before the next action sets them.
    public void doFavortTask(String mr_id) {
        // run() is called directly, not on a new thread, so the URL and body are built from mrId
        // before this method returns.
        mrId = mr_id;
        taskDoFavort.run();

    }

    public void doAddCommentTask(String mr_id, String text, String replyId) {
        mrId = mr_id;
        mcText = text;
        // replyId goes into mcReplyuId; org.json drops a key whose value is null, so a null
        // replyId leaves mcReplyuId out of the body.
        mcReplyuId = replyId;
        taskAddComment.run();

    }


    public void deleteReleaseTask(String mr_id) {
        // This is the same mrId the detail and like requests read, so a delete overwrites the
        // entry id they would use next.
        mrId = mr_id;
        taskDeleteRelease.run();
    }

    public void deleteCommentTask(String mc_id) {
        // Only mcId is set here; deleteComment sends it together with the current user id.
        mcId = mc_id;
        taskDeleteComment.run();
    }


    /**
     * Body is {mrId, type}. Loading and network-failure views are posted through handler, and a
     * reply with code 0 is mapped to a CircleModel and handed to setSuccessView.
     */
    public void getAlbumDetail(String path) {
        JSONObject jsonObject = new JSONObject();
        // If a put fails, the error is only printed and the body is sent with whichever keys were
        // added before it.
        try {
            jsonObject.put("mrId", mrId);
            jsonObject.put("type", UserUtils.getVipType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole JSON text is encrypted and sent as one form field named data, so no request
        // value travels as its own plain parameter.
        String data = AesEncryptionUtil.encrypt(jsonObject.toString(), AES_KEY, AES_IV);
        OkHttpUtils.post()
                .addParams("data", data)
                .getParams()
                .url(path)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);


                        // Posting through handler means the view is touched on the handler's
                        // thread, whatever thread runs onBefore.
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
                        // A network failure shows the error view, posted the same way as the
                        // loading indicator.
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
                            // The decrypted text must be a JSON object holding code, plus data on
                            // success or message otherwise.
                            JSONObject jsonObject = new JSONObject(
                                    AesEncryptionUtil.decrypt(response, AES_KEY, AES_IV));
                            CircleModel circleModel = new CircleModel();
                            int code = jsonObject.getInt("code");
                            System.out.println("code:" + code);
                            // Example: {"code":0,"data":{...}} fills a CircleModel from data;
                            // {"code":1,"message":"m"} shows the error view and toasts m.
                            if (code == 0) {

                                JSONObject json_data = jsonObject.getJSONObject("data");
                                circleModel = gson.fromJson(json_data.toString(), circleType);

                                // Called directly on the thread running onResponse, not through
                                // handler.
                                if (mvpView != null) {
                                    mvpView.setSuccessView(circleModel);
                                }

                            } else {
                                if (mvpView != null) {
                                    mvpView.setErrorView();
                                }
                                // The toast uses the application context, so it works even after
                                // the view has been detached.
                                Toast.makeText(AppUtils.getAppContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A reply that is not the expected JSON, or lacks code or data, also
                            // ends in the error view.
                            e.printStackTrace();
                            if (mvpView != null) mvpView.setErrorView();
                        }
                    }
                });
    }


    /**
     * Body is {uId, mrId, type}. On code 0 the CircleModel built from the reply's data goes to
     * getNewFavortData.
     */
    public void doFavort(String path) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uId", UserUtils.getUserId());
            jsonObject.put("mrId", mrId);
            jsonObject.put("type", UserUtils.getVipType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = AesEncryptionUtil.encrypt(jsonObject.toString(), AES_KEY, AES_IV);
        OkHttpUtils.post()
                .addParams("data", data)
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

                        // Unlike the detail request, a failure here only hides the indicator; the
                        // view gets no error callback.
                        if (mvpView != null) {
                            mvpView.hideLoading();
                        }


                    }

                    @Override
                    public void onResponse(String response, int id) {

                        // The indicator is hidden before parsing, so it is cleared whatever the
                        // reply holds.
                        if (mvpView != null) {
                            mvpView.hideLoading();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(
                                    AesEncryptionUtil.decrypt(response, AES_KEY, AES_IV));
                            int code = jsonObject.getInt("code");
                            // A non-zero code only toasts the message; a JSONException is printed
                            // and the view is not told.
                            if (code == 0) {
                                JSONObject json_data = jsonObject.getJSONObject("data");
                                CircleModel circleModel = gson.fromJson(json_data.toString(), circleType);

                                if (mvpView != null) {
                                    mvpView.getNewFavortData(circleModel);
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


    /**
     * Body is {uId, mrId, mcText, mcReplyuId, type}, taken from the fields doAddCommentTask set.
     * On code 0 the data object becomes a CommentItem passed to getNewCommentData.
     */
    public void addComment(String path) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uId", UserUtils.getUserId());
            jsonObject.put("mrId", mrId);
            jsonObject.put("mcText", mcText);
            jsonObject.put("mcReplyuId", mcReplyuId);
            jsonObject.put("type", UserUtils.getVipType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = AesEncryptionUtil.encrypt(jsonObject.toString(), AES_KEY, AES_IV);
        OkHttpUtils.post()
                .addParams("data", data)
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
                                    mvpView.showLoading("发布评论中..");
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
                            mvpView.hideLoading();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {


                        if (mvpView != null) {
                            mvpView.hideLoading();
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(
                                    AesEncryptionUtil.decrypt(response, AES_KEY, AES_IV));
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                JSONObject json_data = jsonObject.getJSONObject("data");
                                // commentItemType maps data to a single CommentItem, not to a
                                // CircleModel as the detail and like replies are.
                                CommentItem commentItem = gson.fromJson(json_data.toString(), commentItemType);

                                if (mvpView != null) {
                                    mvpView.getNewCommentData(commentItem);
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


    /**
     * Body is {uId, mrId, type}. Success calls successDeleteRelease and then shows a fixed toast;
     * the reply's data is never read.
     */
    public void deleteRelease(String path) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uId", UserUtils.getUserId());
            jsonObject.put("mrId", mrId);
            jsonObject.put("type", UserUtils.getVipType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = AesEncryptionUtil.encrypt(jsonObject.toString(), AES_KEY, AES_IV);
        OkHttpUtils.post()
                .addParams("data", data)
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
                                    mvpView.showLoading("正在删除...");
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
                            mvpView.hideLoading();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {


                        if (mvpView != null) {
                            mvpView.hideLoading();
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(
                                    AesEncryptionUtil.decrypt(response, AES_KEY, AES_IV));
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                // Example: a reply of {"code":0} with no data key is enough to
                                // reach successDeleteRelease.
                                if (mvpView != null) {
                                    mvpView.successDeleteRelease();
                                }
                                Toast.makeText(AppUtils.getAppContext(), "删除成功", Toast.LENGTH_SHORT).show();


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
     * Keyed by mcId rather than mrId; otherwise handled the same as deleteRelease, ending in
     * successDeleteComment on code 0.
     */
    public void deleteComment(String path) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uId", UserUtils.getUserId());
            jsonObject.put("mcId", mcId);
            jsonObject.put("type", UserUtils.getVipType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = AesEncryptionUtil.encrypt(jsonObject.toString(), AES_KEY, AES_IV);
        OkHttpUtils.post()
                .addParams("data", data)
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
                                    mvpView.showLoading("正在删除...");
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
                            mvpView.hideLoading();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {


                        if (mvpView != null) {
                            mvpView.hideLoading();
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(
                                    AesEncryptionUtil.decrypt(response, AES_KEY, AES_IV));
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                if (mvpView != null) {
                                    mvpView.successDeleteComment();
                                }
                                Toast.makeText(AppUtils.getAppContext(), "删除成功", Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(AppUtils.getAppContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /*-----------------------------动态域名，相关操作--------------------------*/
    Runnable taskGetAlbumDetail = new Runnable() {
        // Each task Runnable only forwards to its getDns* method; getAlbumDetailTask starts this
        // one on a new Thread, while the other four are run() directly on the caller's thread.
        @Override
        public void run() {
            getDnsAlbumDetail();
        }
    };

    Runnable taskDoFavort = new Runnable() {
        @Override
        public void run() {
            getDnsDoFavort();
        }
    };

    Runnable taskAddComment = new Runnable() {
        @Override
        public void run() {
            getDnsAddComment();
        }
    };

    Runnable taskDeleteRelease = new Runnable() {
        @Override
        public void run() {
            getDnsDeleteRelease();
        }
    };

    Runnable taskDeleteComment = new Runnable() {
        @Override
        public void run() {
            getDnsDeleteComment();
        }
    };
    /*-----------------------------------------------*/


    //动态域名获取
    private void getDnsAlbumDetail() {
        // DOMAIN is read on every call, so a new value in MainActivity.DOMAIN applies to the next
        // request without changing this presenter.
        String curDomain = MainActivity.DOMAIN;
        // The URL is four strings joined with no separators: with host part h, domain d and port
        // part p it becomes "hdp/api/users/dynamic_detail", so any scheme, colon or port must
        // already be inside those constants.
        getAlbumDetail(Constant.HOST_HTTP + curDomain + Constant.HOST_PORT + "/api/users/dynamic_detail");
    }

    private void getDnsDoFavort() {
        String curDomain = MainActivity.DOMAIN;
        // Same URL pattern as the detail request, with the like endpoint.
        doFavort(Constant.HOST_HTTP + curDomain + Constant.HOST_PORT + "/api/release/zan");
    }

    private void getDnsAddComment() {
        String curDomain = MainActivity.DOMAIN;
        addComment(Constant.HOST_HTTP + curDomain + Constant.HOST_PORT + "/api/release/addComment");
    }

    private void getDnsDeleteRelease() {
        String curDomain = MainActivity.DOMAIN;
        deleteRelease(Constant.HOST_HTTP + curDomain + Constant.HOST_PORT + "/api/release/del_release");
    }

    private void getDnsDeleteComment() {
        String curDomain = MainActivity.DOMAIN;
        // Each getDns* method differs only in its endpoint path and the request method it calls.
        deleteComment(Constant.HOST_HTTP + curDomain + Constant.HOST_PORT + "/api/release/del_comments");
    }
}
