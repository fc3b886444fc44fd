/*
 * Hands a saved APK file to the system package installer through an ACTION_VIEW intent with the
 * APK MIME type.
 */
package com.app.smartbluetoothkey.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class AppUtils {

    // 与 AndroidManifest.xml 中 FileProvider 的 authorities 一致
    private static final String FILE_PROVIDER = "com.app.smartbluetoothkey.fileprovider";

    // 把下载好的安装包交给系统安装器
    public static void installApk(Context context, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the Context may not be an Activity, for example the Application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, FILE_PROVIDER, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
