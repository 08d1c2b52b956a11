/*
 * The request builder and optional body come from GetBuilder or PostFormBuilder. Zero timeouts
 * mean the client's defaults apply. execute() sends the call asynchronously. Every outcome ends on
 * the main thread with onResponse or onError, then onAfter, and every callback gets id 0.
 */
package com.mylibrary.okhttputils.request;

import com.mylibrary.okhttputils.OkHttpUtils;
import com.mylibrary.okhttputils.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * One request ready to go. execute() calls onBefore on the calling thread, sends the request
 * on OkHttp's threads and hands inProgress, onError, onResponse and onAfter to the main thread.
 */
public class RequestCall {
    private final Request.Builder builder;
    private final RequestBody body;
    /**
     * 0 means unset; execute only derives a client when at least one of them is positive.
     */
    private long connTimeOut, readTimeOut, writeTimeOut;

    public RequestCall(Request.Builder builder, RequestBody body) {
        this.builder = builder;
        this.body = body;
    }

    public RequestCall connTimeOut(long ms) {
        connTimeOut = ms;
        return this;
    }

    public RequestCall readTimeOut(long ms) {
        readTimeOut = ms;
        return this;
    }

    public RequestCall writeTimeOut(long ms) {
        writeTimeOut = ms;
        return this;
    }

    public <T> void execute(final Callback<T> callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        OkHttpClient client = utils.getOkHttpClient();
        if (connTimeOut > 0 || readTimeOut > 0 || writeTimeOut > 0) {
            // newBuilder shares the base client's dispatcher and connection pool. Unset values
            // fall back to 10000 ms: readTimeOut(30000) alone gives connect 10000, read 30000,
            // write 10000.
            client = client.newBuilder()
                    .connectTimeout(connTimeOut > 0 ? connTimeOut : OkHttpUtils.DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeOut > 0 ? readTimeOut : OkHttpUtils.DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeOut > 0 ? writeTimeOut : OkHttpUtils.DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                    .build();
        }
        // The body is wrapped so upload progress reaches callback.inProgress; a GET has no body
        // and reports no upload progress.
        if (body != null) builder.post(new ProgressBody(body, callback));
        Request request = builder.build();
        callback.onBefore(request, 0);
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                fail(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status is turned into an exception, so it reaches onError like a
                    // network failure rather than being parsed.
                    if (!response.isSuccessful()) throw new IOException("request failed, response's code is : " + response.code());
                    // Parsing runs here on the OkHttp thread, so onResponse on the main thread
                    // gets a finished result; if parsing throws, the catch sends the error through
                    // fail instead.
                    final T result = callback.parseNetworkResponse(response, 0);
                    utils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, 0);
                            callback.onAfter(0);
                        }
                    });
                } catch (final Exception e) {
                    fail(call, e);
                } finally {
                    // Closes the response whether parsing succeeded or failed, releasing its
                    // connection.
                    response.close();
                }
            }

            // Shared by network failures and by failed or unsuccessful responses, so onAfter
            // follows onError in both cases.
            private void fail(final Call call, final Exception e) {
                utils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e, 0);
                        callback.onAfter(0);
                    }
                });
            }
        });
    }

    /** Counts the bytes written and tells the callback the share sent. */
    private static class ProgressBody extends RequestBody {
        /**
         * The real body. Its type, length and bytes pass through unchanged; this class only
         * observes how many bytes are written.
         */
        private final RequestBody delegate;
        private final Callback<?> callback;

        ProgressBody(RequestBody delegate, Callback<?> callback) {
            this.delegate = delegate;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            // Each write that reaches the forwarding sink posts one progress update; an unknown
            // length of -1 gives progress 1.
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    final float progress = total > 0 ? written * 1f / total : 1f;
                    OkHttpUtils.getInstance().runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.inProgress(progress, total, 0);
                        }
                    });
                }
            });
            delegate.writeTo(counting);
            // The buffered wrapper holds back the last bytes until flushed; without this they
            // would never reach the real sink.
            counting.flush();
        }
    }
}
