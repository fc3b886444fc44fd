/*
 * Runs form POSTs and file downloads on one shared OkHttp client and reports each outcome through
 * HttpResultCallBack. A URL that cannot be built, a failed connection and a non-2xx answer all end
 * the same way: tag -1 with an empty result, and flag -1 for downloads. A bad URL is reported
 * synchronously on the caller's thread before anything is queued; other callbacks come later from
 * OkHttp.
 */
package com.app.smartbluetoothkey.okhttp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 功能描述：网络请求（OkHttp 异步）
 * Every answer comes back on an OkHttp worker thread, never on the UI thread.
 */
public class OkHttpWrapper {

    public interface HttpResultCallBack {
        /**
         * @param what         the request's tag, or -1 when the server could not be reached or did
         *                     not answer with 2xx (serverResult is then "")
         * @param serverResult the body as text; for a download, the saved file's path at 100
         * @param flag         download progress 0..100, -1 when the download failed; 0 otherwise
         */
        void httpResultCallBack(int what, String serverResult, int flag);
    }

    /**
     * All requests share one client, so connections and threads are reused. A connect longer than
     * 15 s or a read gap longer than 30 s ends in onFailure.
     */
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    //POST 表单
    public static void post(String url, Map<String, String> params, final int tag, final HttpResultCallBack callBack) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values become empty fields, so a missing stored id still produces its field.
            form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        Request request;
        try {
            request = new Request.Builder().url(url).post(form.build()).build();
        } catch (IllegalArgumentException e) {
            // A base address that is no URL fails like an unreachable server.
            callBack.httpResultCallBack(-1, "", 0);
            return;
        }
        // enqueue returns at once, and the callback later runs on an OkHttp dispatcher thread.
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.httpResultCallBack(-1, "", 0);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body = null;
                // body stays null for a non-2xx status, a missing body or a failed read, and all
                // three cases end as (-1, "", 0). The response is closed in every case.
                try {
                    ResponseBody responseBody = response.body();
                    if (response.isSuccessful() && responseBody != null) {
                        body = responseBody.string();
                    }
                } catch (IOException e) {
                    body = null;
                } finally {
                    response.close();
                }
                if (body == null) {
                    callBack.httpResultCallBack(-1, "", 0);
                } else {
                    callBack.httpResultCallBack(tag, body, 0);
                }
            }
        });
    }

    //下载文件，进度在 flag 中：-1 失败，100 完成（serverResult 为保存的路径）
    public static void download(String url, final String savePath, final int tag, final HttpResultCallBack callBack) {
        Request request;
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (IllegalArgumentException e) {
            callBack.httpResultCallBack(-1, "", -1);
            return;
        }
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.httpResultCallBack(-1, "", -1);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(savePath);
                boolean saved = false;
                try {
                    ResponseBody body = response.body();
                    if (response.isSuccessful() && body != null) {
                        File dir = file.getParentFile();
                        if (dir != null && !dir.exists()) {
                            // If the folder cannot be created, the FileOutputStream constructor
                            // throws and the catch below reports the download as failed.
                            dir.mkdirs();
                        }
                        // contentLength is -1 when the server sends no length; progress then stays
                        // 0 until the final 100.
                        long total = body.contentLength();
                        long done = 0;
                        int shown = -1;
                        byte[] buffer = new byte[8192];
                        InputStream in = body.byteStream();
                        OutputStream out = new FileOutputStream(file);
                        try {
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                                done += n;
                                // 100 is kept for the end, when the file is complete.
                                int progress = total > 0 ? (int) Math.min(99, done * 100 / total) : 0;
                                if (progress != shown) {
                                    shown = progress;
                                    callBack.httpResultCallBack(tag, "", progress);
                                }
                            }
                        } finally {
                            // Closing in finally releases the file even when a read or write
                            // throws; the input stream is released by response.close below.
                            out.close();
                        }
                        saved = true;
                    }
                } catch (IOException e) {
                    saved = false;
                } finally {
                    response.close();
                }
                // Progress callbacks already sent with the tag are not withdrawn, so a failure can
                // still follow them as (-1, "", -1).
                if (saved) {
                    callBack.httpResultCallBack(tag, file.getAbsolutePath(), 100);
                } else {
                    callBack.httpResultCallBack(-1, "", -1);
                }
            }
        });
    }
}
