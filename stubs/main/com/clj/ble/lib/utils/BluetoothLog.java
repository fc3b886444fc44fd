package com.clj.ble.lib.utils;

// Stands in for com.clj.ble.lib's logger (library not served by any registry).

import android.util.Log;

public class BluetoothLog {

    private static final String TAG = "BluetoothLog";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }
}
