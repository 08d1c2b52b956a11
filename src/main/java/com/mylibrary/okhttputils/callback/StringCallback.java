/*
 * Reads the whole body into one string on the OkHttp thread, before onResponse gets it on the main
 * thread.
 */
package com.mylibrary.okhttputils.callback;

import okhttp3.Response;

/** The body as text. */
public abstract class StringCallback extends Callback<String> {
    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
