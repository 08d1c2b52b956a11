package com.yh.sharecircle.testing;

import com.mylibrary.Constant;
import com.mylibrary.utils.AesEncryptionUtil;

import org.json.JSONObject;

import java.io.IOException;
import java.net.BindException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import sharecircle.server.ShareCircleServer;

/** The server replacement, started once in this JVM on the app's port, and direct calls to it. */
public final class Backend {
    /**
     * The same host and port the app calls, so direct calls reach the server the app is talking
     * to.
     */
    public static final String BASE = Constant.HOST_HTTP + Constant.DEFAULT_BACKUP_DOMAIN + Constant.HOST_PORT;
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static ShareCircleServer server;

    private Backend() {
    }

    public static void start() throws IOException {
        // A BindException alone is taken to mean the port already serves; any other IOException
        // still fails the class.
        try {
            // The digits follow one leading character of HOST_PORT, so a value like ":8686" gives
            // port 8686.
            server = ShareCircleServer.start(Integer.parseInt(Constant.HOST_PORT.substring(1)));
        } catch (BindException alreadyRunning) {
            // started by an earlier test class in this JVM
        }
    }

    /** Runs the steps while the server answers nothing: what they ask is answered after them. */
    public static void holdingReplies(Runnable steps) {
        // The steps must not wait for a reply, or they wait until Wait gives up.
        synchronized (server.api()) {
            steps.run();
        }
    }

    /** Whether a request of the app to the path is on its way or waits for its reply. */
    public static boolean asked(String path) {
        return asking(path) > 0;
    }

    /** How many requests of the app to the path are on their way or wait for their replies. */
    public static int asking(String path) {
        int count = 0;
        // Counts calls of the app's own OkHttpUtils client, not CLIENT, and only those running: a
        // call leaves the list once it ends or is cancelled.
        for (okhttp3.Call call : com.mylibrary.okhttputils.OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCalls()) {
            // The path must match exactly, so a query string does not count and escaped characters
            // must be given encoded.
            if (call.request().url().encodedPath().equals(path)) count++;
        }
        return count;
    }

    /** Sends a request as the app does, with the given key pair, and opens the reply. */
    public static JSONObject call(String path, JSONObject request, String key, String iv) throws Exception {
        // The JSON goes encrypted as the single form field "data", and the reply body is opened
        // with the same key pair.
        FormBody body = new FormBody.Builder().add("data", AesEncryptionUtil.encrypt(request.toString(), key, iv)).build();
        try (Response response = CLIENT.newCall(new Request.Builder().url(BASE + path).post(body).build()).execute()) {
            return new JSONObject(AesEncryptionUtil.decrypt(response.body().string(), key, iv));
        }
    }

    /**
     * The key pair that upload also uses.
     */
    public static JSONObject call(String path, JSONObject request) throws Exception {
        return call(path, request, "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER");
    }

    /** Registers a new user and returns its data. */
    public static JSONObject register(String name) throws Exception {
        // nanoTime makes each email new, so tests on the one shared server can register the same
        // name again.
        JSONObject req = new JSONObject().put("email", name + System.nanoTime() + "@example.com")
                .put("password", "secret1").put("name", name).put("sex", "0");
        // register is sent with its own key pair, not the one of call(path, request).
        return call("/api/users/register", req, "AES_KEY_16_BYTES", "AES_IV_16_BYTES_").getJSONObject("data");
    }

    /** Registers a new user and keeps it as the app's logged-in user, as registering does. */
    public static com.yh.sharecircle.model.UserModel logIn(String name) throws Exception {
        // The reply's data is read into the app's UserModel, so its field names must match that
        // model's.
        com.yh.sharecircle.model.UserModel user = new com.google.gson.Gson().fromJson(register(name).toString(), com.yh.sharecircle.model.UserModel.class);
        com.orhanobut.hawk.Hawk.put("user", user);
        return user;
    }

    /** Publishes a text post as the given user. */
    public static void post(String uid, String content) throws Exception {
        call("/api/release/add", new JSONObject().put("uId", uid).put("content", content).put("type", "1").put("open", "1").put("address", ""));
    }

    /** Publishes a post of one image as the given user, as the upload service does. */
    public static void postImage(String uid, String content) throws Exception {
        upload(new JSONObject().put("uId", uid).put("content", content).put("type", "2").put("open", "1").put("address", ""),
                "/api/release/add", "file[]", "a.png", new byte[]{1, 2, 3});
    }

    /** Publishes a video post as the upload service does: the video, then its cover of 64x36. */
    public static void postVideo(String uid, String content) throws Exception {
        java.io.ByteArrayOutputStream cover = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 36, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", cover);
        // The reply's data is the new post's id, which the cover upload names as releaseId.
        JSONObject reply = upload(new JSONObject().put("uId", uid).put("content", content).put("type", "3").put("open", "1").put("address", ""),
                "/api/release/add", "file", "v.mp4", new byte[4096]);
        upload(new JSONObject().put("uId", uid).put("releaseId", reply.getString("data")), "/api/release/upload_image", "image", "c.png", cover.toByteArray());
    }

    private static JSONObject upload(JSONObject request, String path, String part, String name, byte[] file) throws Exception {
        // Unlike call, this is multipart: the encrypted JSON in "data" and the file in its own
        // part.
        String data = AesEncryptionUtil.encrypt(request.toString(), "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER");
        okhttp3.RequestBody body = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM).addFormDataPart("data", data)
                .addFormDataPart(part, name, okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/octet-stream"), file)).build();
        try (Response response = CLIENT.newCall(new Request.Builder().url(BASE + path).post(body).build()).execute()) {
            return new JSONObject(AesEncryptionUtil.decrypt(response.body().string(), "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER"));
        }
    }

    /** Taps a view as a finger would: down and up on the root that holds it, at the view's middle. */
    public static void tap(android.view.View root, android.view.View target) {
        // Starts at the target's middle in its own coordinates and adds each parent's offset up to
        // root. Example: a 100x40 row at left 20, top 300, in a list scrolled 100 down gives x =
        // 50 + 20 = 70, y = 20 + 300 - 100 = 220.
        float x = target.getWidth() / 2f, y = target.getHeight() / 2f;
        // target must lie under root; otherwise the walk passes root and fails on a parent that is
        // no View.
        for (android.view.View v = target; v != root; v = (android.view.View) v.getParent()) {
            x += v.getLeft() + v.getTranslationX() - ((android.view.View) v.getParent()).getScrollX();
            y += v.getTop() + v.getTranslationY() - ((android.view.View) v.getParent()).getScrollY();
        }
        long now = android.os.SystemClock.uptimeMillis();
        // Both events carry the same down time, and the up comes 50 ms later, well under the
        // long-press timeout.
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // Runs what the tap posted to the main looper, such as a click handler.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
