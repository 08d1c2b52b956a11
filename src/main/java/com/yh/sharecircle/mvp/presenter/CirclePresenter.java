/*
 * Loads three paged post feeds (square, followed users and nearby) and runs post and comment
 * actions (like, add comment, delete post, delete comment) plus an ads fetch, reporting results to
 * the attached CircleView. Each public *Task method stores its arguments in presenter fields and
 * runs a matching Runnable, which builds the endpoint URL from the current domain and calls the
 * request method that reads those fields. Every request body is a JSON object encrypted with
 * AesEncryptionUtil and posted as the single form field "data" through OkHttpUtils. Every reply is
 * decrypted, parsed, and branched on its integer "code": 0 means success, and any other value
 * shows the server's "message" in a toast. Feed loads and the ads fetch run their Runnable on a
 * new thread, while the action methods run theirs on the caller's thread.
 */
package com.yh.sharecircle.mvp.presenter;

import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mylibrary.Constant;
import com.mylibrary.okhttputils.OkHttpUtils;
import com.mylibrary.okhttputils.callback.StringCallback;
import com.mylibrary.utils.AesEncryptionUtil;
import com.mylibrary.utils.AppUtils;
import com.orhanobut.hawk.Hawk;
import com.yh.sharecircle.event.LocationEvent;
import com.yh.sharecircle.model.BannerModel;
import com.yh.sharecircle.model.CircleModel;
import com.yh.sharecircle.model.CommentItem;
import com.yh.sharecircle.mvp.base.BasePresenter;
import com.yh.sharecircle.mvp.view.CircleView;
import com.yh.sharecircle.ui.home.activity.MainActivity;
import com.yh.sharecircle.utils.UserUtils;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one view, attached in the constructor; every callback checks mvpView for null before
 * touching it, so a reply that arrives with no view attached makes no view call.
 */
public class  CirclePresenter extends BasePresenter<CircleView> {
    /**
     * Shared Gson instance that maps decrypted JSON arrays and objects onto the model types
     * declared below.
     */
    private Gson gson = new GsonBuilder().create();
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the presenter; onBefore callbacks route their showLoading calls through it, so those calls
     * run on that looper's thread whatever thread delivers onBefore.
     */
    private Handler handler = new Handler();
    /**
     * Generic types captured once with TypeToken so Gson can build typed results despite erasure:
     * a list of CircleModel for feeds, a single CircleModel for like results, a CommentItem for
     * new comments, and a list of BannerModel for ads.
     */
    private  Type circleModelsType = new TypeToken<List<CircleModel>>(){}.getType();
    private  Type circleType = new TypeToken<CircleModel>(){}.getType();
    private  Type commentItemType = new TypeToken<CommentItem>(){}.getType();
    private  Type bannerType = new TypeToken<List<BannerModel>>(){}.getType();
    /**
     * Page number and page size for the next feed request, written by the get*DataTask methods and
     * read when the request body is built; page 1 means a fresh load and is the only page that
     * drives the loading, empty and error views.
     */
    private int page = 1;
    private int perPage = 5;
    /**
     * Arguments of the latest action call, kept so the no-argument Runnables can reach them: mrId
     * for like, comment and post deletion, mcText and mcReplyuId for a new comment, mcId for
     * comment deletion, and mcAdsId for the ads request.
     */
    private String mrId;
    private String mcText;
    private String mcReplyuId;
    private String mcId;
    private String mcAdsId;

    /**
     * Attaches the view through BasePresenter, so mvpView is set before any request can report
     * back.
     */
    public CirclePresenter(CircleView view){
        attachView(view);
    }

    /**
     * Stores the requested page and size in the shared fields, then starts a new thread running
     * taskSquareData, which builds the square URL and calls getSquareData. Page 1 gives a fresh
     * load with loading, empty and error views; higher pages append to the list.
     */
    public void getSquareDataTask(int tempPage, int tempPerPage, boolean ifErrorViewClick){
        page = tempPage;
        perPage = tempPerPage;
        if(ifErrorViewClick){
            new Thread(taskSquareData).start();
        }else{
            new Thread(taskSquareData).start();
        }
    }

    /**
     * Same as getSquareDataTask but for the nearby feed, through taskNearbyData and getNearbyData.
     */
    public void getNearbyDataTask(int tempPage, int tempPerPage, boolean ifErrorViewClick){
        page = tempPage;
        perPage = tempPerPage;
        if(ifErrorViewClick){
            new Thread(taskNearbyData).start();
        }else{
            new Thread(taskNearbyData).start();
        }
    }

    /**
     * Same as getSquareDataTask but for the followed-users feed, through taskFocusData and
     * getFocusData.
     */
    public void getFocusDataTask(int tempPage, int tempPerPage, boolean ifErrorViewClick){
        page = tempPage;
        perPage = tempPerPage;
        if(ifErrorViewClick){
            new Thread(taskFocusData).start();
        }else{
            new Thread(taskFocusData).start();
        }
    }

    // A post's or comment's action is sent from the caller's thread (OkHttp sends it on its own),
    // so the ids are read before the next action sets them.
    public void doFavortTask(String mr_id){
        // Stored first because doFavort takes only a path and reads the post id from this field.
        mrId = mr_id;
        taskDoFavort.run();
    }

    /**
     * Stores the post id, text and reply target, then sends the comment; replyId travels in the
     * body as mcReplyuId.
     */
    public void doAddCommentTask(String mr_id, String text, String replyId){
        mrId = mr_id;
        mcText = text;
        mcReplyuId = replyId;
        taskAddComment.run();
    }

    /**
     * Stores the post id for deleteRelease, then sends the deletion.
     */
    public void deleteReleaseTask(String mr_id){
        mrId = mr_id;
        taskDeleteRelease.run();
    }

    /**
     * Stores the comment id for deleteComment, then sends the deletion.
     */
    public void deleteCommentTask(String mc_id){
        mcId = mc_id;
        taskDeleteComment.run();
    }

    /**
     * The ads id is sent under the body key mcId; unlike the other actions, this request is
     * started from a new thread.
     */
    public void getAdsDataTask(String mcadsId){
        mcAdsId = mcadsId;
        new Thread(taskAdsData).start();
    }

    /**
     * Requests one page of the square feed from path and reports it to the view: page 1 goes to
     * getNewData (after setEmptyView when the list is empty), later pages go to getLoadMoreData,
     * and setEndView marks that no further page is expected.
     */
    public void getSquareData(String path) {
        Log.d("path",path);
        // this request's page and size, read by its reply though a later request changes the fields
        final int page = this.page, perPage = this.perPage;
        // Body before encryption: page, perPage and the user's VIP type; a JSONException here only
        // prints its trace, and whatever was put so far is still encrypted and sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", page);
            jsonObject.put("perPage",perPage);
            jsonObject.put("type", UserUtils.getVipType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // request parameters are sent AES-encrypted in the "data" field
        String data = AesEncryptionUtil.encrypt(jsonObject.toString(), "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER");

        // Posts a form whose only field is the encrypted text; results arrive later through the
        // StringCallback methods below.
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
                        // Loading is shown only for the first page, so loading further pages does
                        // not cover the list with a loading view.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(page == 1 && mvpView != null){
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
                        System.out.println("FUCK" + e.toString());
                        if(mvpView != null){
                            // Only a failed first page switches to the error view; a failed later
                            // page just hides loading and keeps the rows already shown.
                            if (page == 1){
                                mvpView.setErrorView();
                            }
                            mvpView.hideLoading();;
                        }
                    }

                    @Override
                    public void onResponse(String response,  int id) {
                        // Loading is hidden before parsing, so it goes away alike on success, on a
                        // non-zero code and on malformed JSON.
                        if(mvpView != null){
                            mvpView.hideLoading();
                        }
                        try {
                            // The reply body is encrypted text; after decryption it must be an
                            // object with an integer code and, on success, an array at data.list
                            // holding the posts.
                            JSONObject jsonObject = new JSONObject(AesEncryptionUtil.decrypt(response,"AES_KEY_PLACEHOLDER","AES_IV_PLACEHOLDER"));
                            int code = jsonObject.getInt("code");
                            System.out.println("code:" + code);
                            if (code == 0){
                                JSONArray list = jsonObject.getJSONObject("data").getJSONArray("list");
                                // Gson maps the array's JSON text onto List<CircleModel> through
                                // circleModelsType.
                                List<CircleModel> tempList = gson.fromJson(list.toString().trim(),circleModelsType);
                                // With page 1 and an empty list, setEmptyView is called and then
                                // getNewData still receives the empty list.
                                if (page == 1){
                                    if (tempList.size() == 0 && tempList.isEmpty()){
                                        if (mvpView != null) mvpView.setEmptyView();;
                                    }
                                    if (mvpView != null) mvpView.getNewData(tempList);
                                }else {
                                    if (mvpView != null) mvpView.getLoadMoreData(tempList);
                                }
                                // End detection, traced with perPage 5: page 2 returning 0 items
                                // calls setEndView; page 1 returning 3 items calls setEndView
                                // because 3 < 5; any page returning exactly 5 keeps paging open;
                                // page 1 returning 0 shows only the empty view.
                                if (tempList.isEmpty() || tempList.size() <= 0){
                                    if (page != 1){
                                        if (mvpView != null) mvpView.setEndView();
                                    }
                                }else {
                                    if (tempList.size() < perPage){
                                        if (mvpView != null) mvpView.setEndView();
                                    }
                                }
                            }else {
                                // Non-zero code: the server's message is shown as a short toast
                                // and the view receives no data call.
                                Toast.makeText(AppUtils.getAppContext(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A parse failure after decryption shows the error view only on the
                            // first page, the same rule onError follows.
                            e.printStackTrace();
                            if (mvpView != null && page == 1) mvpView.setErrorView();
                        }
                    }
                });
    }



    /**
     * Same flow, branching and view calls as getSquareData, for the followed-users feed; the body
     * also carries the current user's uId from UserUtils.
     */
    public void getFocusData(String path) {
        // this request's page and size, read by its reply though a later request changes the fields
        final int page = this.page, perPage = this.perPage;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", page);
            jsonObject.put("perPage",perPage);
            jsonObject.put("uId", UserUtils.getUserId());
            jsonObject.put("type", UserUtils.getVipType());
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
                        // As in the square feed, loading is posted through handler and shown only
                        // when this request is for page 1.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(page == 1 && mvpView != null){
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
                        if(mvpView != null) {
                            // A failed first page shows the error view; later pages only hide
                            // loading.
                            if (page == 1){
                                mvpView.setErrorView();
                            }
                            mvpView.hideLoading();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if(mvpView != null) {
                            mvpView.hideLoading();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(AesEncryptionUtil.decrypt(response,"AES_KEY_PLACEHOLDER","AES_IV_PLACEHOLDER"));
                            int code = jsonObject.getInt("code");
                            System.out.println("code:" + code);
                            // Code 0 reads data.list; the empty-list and end-of-list handling
                            // below matches getSquareData case for case.
                            if (code == 0){
                                JSONArray list = jsonObject.getJSONObject("data").getJSONArray("list");
                                List<CircleModel> tempList = gson.fromJson(list.toString().trim(),circleModelsType);
                                if (page == 1){
                                    if (tempList.size() == 0 && tempList.isEmpty()){
                                        if (mvpView != null) mvpView.setEmptyView();;
                                    }
                                    if (mvpView != null) mvpView.getNewData(tempList);
                                }else {
                                    if (mvpView != null) mvpView.getLoadMoreData(tempList);
                                }
                                if (tempList.isEmpty() || tempList.size() <= 0){
                                    if (page != 1) {
                                        if (mvpView != null) mvpView.setEndView();
                                    }
                                }else {
                                    if (tempList.size() < perPage) {
                                        if (mvpView != null) mvpView.setEndView();
                                    }
                                }
                            }else {
                                Toast.makeText(AppUtils.getAppContext(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (mvpView != null && page == 1) mvpView.setErrorView();
                        }
                    }
                });
    }

    /**
     * Same flow, branching and view calls as getSquareData, for the nearby feed, with the stored
     * location and the user's uId added to the body.
     */
    public void getNearbyData(String path) {
        // this request's page and size, read by its reply though a later request changes the fields
        final int page = this.page, perPage = this.perPage;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", page);
            jsonObject.put("perPage",perPage);
            // Latitude and longitude come from Hawk storage under the LocationEvent keys and fall
            // back to the string "0" when nothing is stored, so a request is still sent with 0,0
            // before any location has been saved.
            jsonObject.put("lat", Hawk.get(LocationEvent.LATITUDE,"0"));
            jsonObject.put("lng", Hawk.get(LocationEvent.LONGITUDE,"0"));
            jsonObject.put("uId", UserUtils.getUserId());
            jsonObject.put("type", UserUtils.getVipType());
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
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(page == 1 && mvpView != null){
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
                        if (mvpView != null) {
                            if (page == 1){
                                mvpView.setErrorView();
                            }
                            mvpView.hideLoading();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if(mvpView != null) {
                            mvpView.hideLoading();
                        }
                        try {
                            // Decrypted with the same key and IV used to encrypt the request, then
                            // parsed as for the other feeds.
                            JSONObject jsonObject = new JSONObject(AesEncryptionUtil.decrypt(response,"AES_KEY_PLACEHOLDER","AES_IV_PLACEHOLDER"));
                            int code = jsonObject.getInt("code");
                            System.out.println("code:" + code);
                            if (code == 0){
                                JSONArray list = jsonObject.getJSONObject("data").getJSONArray("list");
                                List<CircleModel> tempList = gson.fromJson(list.toString().trim(),circleModelsType);
                                if (page == 1){
                                    if (tempList.size() == 0 && tempList.isEmpty()){
                                        if (mvpView != null) mvpView.setEmptyView();
                                    }
                                    if (mvpView != null) mvpView.getNewData(tempList);
                                }else {
                                    if (mvpView != null) mvpView.getLoadMoreData(tempList);
                                }
                                if (tempList.isEmpty() || tempList.size() <= 0){
                                    if (page != 1) {
                                        if (mvpView != null) mvpView.setEndView();
                                    }
                                }else {
                                    if (tempList.size() < perPage){
                                        if (mvpView != null) mvpView.setEndView();
                                    }
                                }
                            }else {
                                Toast.makeText(AppUtils.getAppContext(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (mvpView != null && page == 1) mvpView.setErrorView();
                        }
                    }
                });
    }

    /**
     * Sends a like by the current user for the post in mrId; on code 0 the data object is parsed
     * as a CircleModel and passed to getNewFavortData. Unlike the feeds, loading is shown on every
     * call, and a network error only hides it.
     */
    public void doFavort(String path) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uId", UserUtils.getUserId());
            jsonObject.put("mrId",mrId);
            jsonObject.put("type", UserUtils.getVipType());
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
                        // Loading is shown regardless of any page, since this request is not
                        // paged.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(mvpView != null) {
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
                        if (mvpView != null) {
                            mvpView.hideLoading();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if(mvpView != null) {
                            mvpView.hideLoading();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(AesEncryptionUtil.decrypt(response,"AES_KEY_PLACEHOLDER","AES_IV_PLACEHOLDER"));
                            int code = jsonObject.getInt("code");
                            if (code == 0){
                                JSONObject json_data = jsonObject.getJSONObject("data");
                                // The server returns a whole post object in data, parsed through
                                // circleType, rather than only a like count.
                                CircleModel circleModel = gson.fromJson(json_data.toString(),circleType);
                                if (mvpView != null) mvpView.getNewFavortData(circleModel);
                            }else {
                                Toast.makeText(AppUtils.getAppContext(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Posts the text in mcText as a comment on post mrId, with mcReplyuId as the reply target; on
     * code 0 the data object becomes a CommentItem handed to getNewCommentData.
     */
    public void addComment(String path) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uId", UserUtils.getUserId());
            jsonObject.put("mrId",mrId);
            jsonObject.put("mcText",mcText);
            jsonObject.put("mcReplyuId",mcReplyuId);
            jsonObject.put("type", UserUtils.getVipType());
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
                        // A loading view with a message is posted through handler while the
                        // comment is sent.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(mvpView != null) {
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
                        if(mvpView != null) {
                            mvpView.hideLoading();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if(mvpView != null) {
                            mvpView.hideLoading();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(AesEncryptionUtil.decrypt(response,"AES_KEY_PLACEHOLDER","AES_IV_PLACEHOLDER"));
                            int code = jsonObject.getInt("code");
                            if (code == 0){
                                JSONObject json_data = jsonObject.getJSONObject("data");
                                // The new comment comes back as the server's data object, mapped
                                // through commentItemType.
                                CommentItem commentItem = gson.fromJson(json_data.toString(),commentItemType);
                                if (mvpView != null) mvpView.getNewCommentData(commentItem);
                            }else {
                                Toast.makeText(AppUtils.getAppContext(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Deletes post mrId for the current user; on success it calls successDeleteRelease and shows a
     * fixed toast, while a non-zero code shows the server's message. The callback carries no id,
     * so the view is told only that a deletion succeeded.
     */
    public void deleteRelease(String path) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uId", UserUtils.getUserId());
            jsonObject.put("mrId",mrId);
            jsonObject.put("type", UserUtils.getVipType());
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
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(mvpView != null) {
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
                        if(mvpView != null) {
                            mvpView.hideLoading();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if(mvpView != null) {
                            mvpView.hideLoading();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(AesEncryptionUtil.decrypt(response,"AES_KEY_PLACEHOLDER","AES_IV_PLACEHOLDER"));
                            int code = jsonObject.getInt("code");
                            if (code == 0){
                                // The view is notified before the toast is shown; a malformed
                                // reply calls neither.
                                if (mvpView != null) mvpView.successDeleteRelease();
                                Toast.makeText(AppUtils.getAppContext(),"删除成功",Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(AppUtils.getAppContext(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Deletes comment mcId for the current user; success, failure and toast handling match
     * deleteRelease, with successDeleteComment as the view callback.
     */
    public void deleteComment(String path) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uId", UserUtils.getUserId());
            // The body identifies the comment by mcId only; no post id is sent.
            jsonObject.put("mcId",mcId);
            jsonObject.put("type", UserUtils.getVipType());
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
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(mvpView != null) {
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
                        if(mvpView != null) {
                            mvpView.hideLoading();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if(mvpView != null) {
                            mvpView.hideLoading();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(AesEncryptionUtil.decrypt(response,"AES_KEY_PLACEHOLDER","AES_IV_PLACEHOLDER"));
                            int code = jsonObject.getInt("code");
                            if (code == 0){
                                if (mvpView != null) mvpView.successDeleteComment();
                                Toast.makeText(AppUtils.getAppContext(),"删除成功",Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(AppUtils.getAppContext(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Fetches banner ads without any loading view; a network error produces no view call.
     */
    public void getADSData(String path) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The ads id stored by getAdsDataTask is sent under the key mcId.
            jsonObject.put("mcId", mcAdsId);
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
                        try {
                            JSONObject jsonObject = new JSONObject(AesEncryptionUtil.decrypt(response,"AES_KEY_PLACEHOLDER","AES_IV_PLACEHOLDER"));
                            int code = jsonObject.getInt("code");
                            System.out.println("code:" + code);
                            if (code == 0){
                                // Ads sit deeper than feed lists: data.list is an object here, and
                                // its imgAds array is mapped to BannerModel entries through
                                // bannerType.
                                JSONArray jsonArray_imgads = jsonObject.getJSONObject("data").getJSONObject("list").getJSONArray("imgAds");
                                List<BannerModel> tempList = gson.fromJson(jsonArray_imgads.toString(),bannerType);
                                if (mvpView != null) mvpView.getAdsData(tempList);
                            }else {
                                Toast.makeText(AppUtils.getAppContext(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The URL is rebuilt from MainActivity.DOMAIN on every call, so a change to the domain applies
     * to the next request without recreating the presenter.
     */
    private void getDnsSquare(){
        String curDomain = MainActivity.DOMAIN;
        getSquareData(Constant.HOST_HTTP + curDomain + Constant.HOST_PORT + "/api/Lists/square");
    }

    /**
     * Wraps the square load so getSquareDataTask can hand it to a new Thread.
     */
    Runnable taskSquareData = new Runnable() {
        @Override
        public void run() {
            getDnsSquare();
        }
    };

    /**
     * Builds the followed-users feed URL from the current domain and passes it to getFocusData.
     */
    private void getDnsFocus(){
        String curDomain = MainActivity.DOMAIN;
        getFocusData(Constant.HOST_HTTP + curDomain + Constant.HOST_PORT + "/api/lists/attention");
    }

    /**
     * Wraps the followed-users load for the new Thread started by getFocusDataTask.
     */
    Runnable taskFocusData = new Runnable() {
        @Override
        public void run() {
            getDnsFocus();
        }
    };

    /**
     * Builds the nearby feed URL from the current domain and passes it to getNearbyData.
     */
    private void getDnsNearby(){
        String curDomain = MainActivity.DOMAIN;
        getNearbyData(Constant.HOST_HTTP + curDomain + Constant.HOST_PORT + "/api/lists/nearby");
    }

    /**
     * Wraps the nearby load for the new Thread started by getNearbyDataTask.
     */
    Runnable taskNearbyData = new Runnable() {
        @Override
        public void run() {
            getDnsNearby();
        }
    };

    /**
     * Builds the like URL from the current domain and passes it to doFavort, which reads mrId.
     */
    private void getDnsDoFavort(){
        String curDomain = MainActivity.DOMAIN;
        doFavort(Constant.HOST_HTTP + curDomain + Constant.HOST_PORT + "/api/release/zan");
    }

    /**
     * Run directly by doFavortTask, so the URL and body are built on the caller's thread.
     */
    Runnable taskDoFavort = new Runnable() {
        @Override
        public void run() {
            getDnsDoFavort();
        }
    };

    /**
     * Builds the add-comment URL and passes it to addComment, which reads mrId, mcText and
     * mcReplyuId.
     */
    private void getDnsAddComment(){
        String curDomain = MainActivity.DOMAIN;
        addComment(Constant.HOST_HTTP + curDomain + Constant.HOST_PORT + "/api/release/addComment");
    }

    /**
     * Run directly by doAddCommentTask on the caller's thread.
     */
    Runnable taskAddComment = new Runnable() {
        @Override
        public void run() {
            getDnsAddComment();
        }
    };

    /**
     * Builds the post-deletion URL and passes it to deleteRelease, which reads mrId.
     */
    private void getDnsDeleteRelease(){
        String curDomain = MainActivity.DOMAIN;
        deleteRelease(Constant.HOST_HTTP + curDomain + Constant.HOST_PORT + "/api/release/del_release");
    }

    /**
     * Run directly by deleteReleaseTask on the caller's thread.
     */
    Runnable taskDeleteRelease = new Runnable() {
        @Override
        public void run() {
            getDnsDeleteRelease();
        }
    };

    /**
     * Builds the comment-deletion URL and passes it to deleteComment, which reads mcId.
     */
    private void getDnsDeleteComment(){
        String curDomain = MainActivity.DOMAIN;
        deleteComment(Constant.HOST_HTTP + curDomain + Constant.HOST_PORT + "/api/release/del_comments");
    }

    /**
     * Run directly by deleteCommentTask on the caller's thread.
     */
    Runnable taskDeleteComment = new Runnable() {
        @Override
        public void run() {
            getDnsDeleteComment();
        }
    };

    /**
     * Builds the ads URL and passes it to getADSData, which reads mcAdsId.
     */
    private void getDnsAds(){
        String curDomain = MainActivity.DOMAIN;
        getADSData(Constant.HOST_HTTP + curDomain + Constant.HOST_PORT + "/api/ads/index");
    }

    /**
     * Started on a new Thread by getAdsDataTask, like the feed loads.
     */
    Runnable taskAdsData = new Runnable() {
        @Override
        public void run() {
            getDnsAds();
        }
    };
}
