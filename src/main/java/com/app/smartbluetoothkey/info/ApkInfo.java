/*
 * Reads the running app's package name, debuggable flag and version into static fields once init
 * is called with a Context. Until then the strings are null, the version code is 0 and the flag is
 * false.
 */
package com.app.smartbluetoothkey.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 本应用的包信息，BaseApplication 启动时填入
 */
public class ApkInfo {
    public static String PACKAGE_NAME;
    public static String VERSION_NAME;
    public static int VERSION_CODE;
    public static boolean IS_DEBUG;

    public static void init(Context context) {
        PACKAGE_NAME = context.getPackageName();
        // Masks the debuggable bit out of the application flags that the manifest sets.
        IS_DEBUG = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            VERSION_NAME = info.versionName;
            VERSION_CODE = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
