/*
 * Logs request URLs and response bodies at info level under two fixed tags, and only when
 * ApkInfo.IS_DEBUG is set. Long text is split into 2000-character pieces, with the same chunking
 * steps in both methods.
 */
package com.app.smartbluetoothkey.utils;

import android.util.Log;

import com.app.smartbluetoothkey.info.ApkInfo;

public class LogUtils {

    private static final String TAG_HTTP_URL = "HttpUrl";
    private static final String TAG_HTTP_RESULT = "HttpResult";

    /**
     * 打印请求链接
     *
     * @param TAG 标识
     * @param url 链接
     */

    public static void showUrl(String TAG, String url) {
        if (!ApkInfo.IS_DEBUG) {
            return;
        }
        int i_max_length = 2000;
        if (url.length() < i_max_length || url.length() == i_max_length) {
            Log.i(TAG_HTTP_URL, TAG + "---------------------->\n" + url);
        } else {
            // Each pass logs the first 2000 characters and keeps the rest. For 4500 characters
            // this logs 2000 and 2000, leaving 500 for the final entry. Exactly 4000 leaves a full
            // 2000-character tail, because the loop needs more than 2000.
            while (url.length() > i_max_length) {
                String logContent = url.substring(0, i_max_length);
                url = url.substring(i_max_length);
                Log.i(TAG_HTTP_URL, TAG + "---------------------->\n" + logContent);
            }
            Log.i(TAG_HTTP_URL, TAG + "---------------------->\n" + url);
        }
    }

    /**
     * 返回结果日志打印
     *
     * @param TAG    标识
     * @param result 返回结果
     */
    public static void showResult(String TAG, String result) {
        if (!ApkInfo.IS_DEBUG) {
            return;
        }
        int i_max_length = 2000;
        // Same chunking as showUrl, under the HttpResult tag.
        if (result.length() < i_max_length || result.length() == i_max_length) {
            Log.i(TAG_HTTP_RESULT, TAG + "---------------------->\n" + result);
        } else {
            while (result.length() > i_max_length) {
                String logContent = result.substring(0, i_max_length);
                result = result.substring(i_max_length);
                Log.i(TAG_HTTP_RESULT, TAG + "---------------------->\n" + logContent);
            }
            Log.i(TAG_HTTP_RESULT, TAG + "---------------------->\n" + result);
        }
    }

}
