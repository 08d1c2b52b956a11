/*
 * Streams a response body into destFileDir/destFileName, creating the folder if needed, and
 * returns the written File. It is called from RequestCall's OkHttp response thread. Each chunk
 * read posts an inProgress call to the main thread, and all of these are posted before RequestCall
 * posts onResponse.
 */
package com.mylibrary.okhttputils.callback;

import com.mylibrary.okhttputils.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

/** Saves the body to destFileDir/destFileName, telling the share received as it goes. */
public abstract class FileCallBack extends Callback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        // contentLength is -1 when the server sends no length; progress then reads 1 after each
        // chunk.
        final long total = response.body().contentLength();
        File dir = new File(destFileDir);
        if (!dir.exists()) dir.mkdirs();
        File file = new File(dir, destFileName);
        byte[] buf = new byte[8192];
        long sum = 0;
        // FileOutputStream replaces any file already at this path. The try block closes both
        // streams even when a read or write throws.
        try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                sum += len;
                // Example: total 20000, after one full 8192-byte read, progress is 8192/20000 =
                // 0.4096.
                final float progress = total > 0 ? sum * 1f / total : 1f;
                OkHttpUtils.getInstance().runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        inProgress(progress, total, id);
                    }
                });
            }
        }
        return file;
    }
}
