/*
 * Wraps five android.util.Log levels behind one DEBUG flag, so each call is dropped unless that
 * flag is on.
 */
package com.app.smartbluetoothkey.utils;

import android.util.Log;

import com.app.smartbluetoothkey.net.HttpApi;

public class LogcatUtils {

    /**
     * Computed once at class load: true only when HttpApi.MAIN_API equals one fixed server
     * address.
     */
    private static boolean DEBUG = "http://203.0.113.35:16081".equals(HttpApi.MAIN_API);

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (DEBUG) {
            Log.v(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG) {
            Log.w(tag, msg);
        }
    }

}
