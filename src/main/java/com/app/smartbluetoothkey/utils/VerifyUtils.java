/*
 * Holds stateless input checks plus a connectivity check based on ConnectivityManager's active
 * network.
 */
package com.app.smartbluetoothkey.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 输入校验与网络判断
 */
public class VerifyUtils {

    public static boolean isNull(String str) {
        // A string of only spaces also counts as empty.
        return str == null || str.trim().length() == 0;
    }

    // 11 位手机号，以 1 开头
    public static boolean isCellPhone(String phone) {
        // matches requires the whole string to fit the pattern, so "12345678901" passes while a
        // leading + or a space fails.
        return phone != null && phone.matches("1\\d{10}");
    }

    public static boolean isHasNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
