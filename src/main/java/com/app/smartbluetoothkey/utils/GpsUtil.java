/*
 * Reports whether location is switched on: true if either the GPS provider or the network provider
 * is enabled, false when there is no location service.
 */
package com.app.smartbluetoothkey.utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * 定位服务是否打开（GPS 或网络定位任一即可）
 */
public class GpsUtil {

    public static boolean isOPen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
