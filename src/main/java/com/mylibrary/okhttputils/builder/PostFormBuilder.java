/*
 * Collects a URL, tag, headers, form fields and files, and build() turns them into one request
 * body for RequestCall. Fields and headers keep their insertion order, and adding a key again
 * replaces its value in place. With no files the body is URL-encoded. With at least one file it is
 * multipart/form-data: the fields come first, then each file as an octet-stream part.
 */
package com.mylibrary.okhttputils.builder;

import com.mylibrary.okhttputils.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/** A POST of form fields, and of files as a multipart body when any are added. */
public class PostFormBuilder {
    private String url;
    private Object tag;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * Index-aligned with files: entry i holds the part name and file name of files.get(i). addFile
     * is the only writer, so the two lists always have the same length.
     */
    private final List<String[]> fileNames = new ArrayList<>();
    private final List<File> files = new ArrayList<>();

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostFormBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostFormBuilder addParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    /** The form fields added so far stay as they are; the chain goes on. */
    public PostFormBuilder getParams() {
        return this;
    }

    public PostFormBuilder headers(Map<String, String> headers) {
        this.headers.putAll(headers);
        return this;
    }

    public PostFormBuilder addFile(String name, String filename, File file) {
        fileNames.add(new String[]{name, filename});
        files.add(file);
        return this;
    }

    /**
     * Every part gets key as its part name, and the map key becomes its file name: files("img",
     * {"a.jpg": f}) adds part img with filename a.jpg.
     */
    public PostFormBuilder files(String key, Map<String, File> files) {
        for (Map.Entry<String, File> e : files.entrySet()) addFile(key, e.getKey(), e.getValue());
        return this;
    }

    public RequestCall build() {
        RequestBody body;
        // The choice rests only on files, so params alone never produce a multipart body.
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) form.add(e.getKey(), e.getValue());
            body = form.build();
        } else {
            MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) multi.addFormDataPart(e.getKey(), e.getValue());
            for (int i = 0; i < files.size(); i++) {
                multi.addFormDataPart(fileNames.get(i)[0], fileNames.get(i)[1],
                        RequestBody.create(MediaType.parse("application/octet-stream"), files.get(i)));
            }
            body = multi.build();
        }
        Request.Builder request = new Request.Builder().url(url).tag(tag);
        // header() replaces any value already set under that name.
        for (Map.Entry<String, String> e : headers.entrySet()) request.header(e.getKey(), e.getValue());
        return new RequestCall(request, body);
    }
}
