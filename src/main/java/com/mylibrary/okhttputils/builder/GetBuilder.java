/*
 * Starts a GET with only a URL; no tag, headers or body.
 */
package com.mylibrary.okhttputils.builder;

import com.mylibrary.okhttputils.request.RequestCall;

import okhttp3.Request;

/** A plain GET. */
public class GetBuilder {
    private String url;

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestCall build() {
        // A null body tells RequestCall not to call post, so the builder keeps OkHttp's default
        // GET method.
        return new RequestCall(new Request.Builder().url(url), null);
    }
}
