/*
 * Requests the runtime permissions the app needs and reads back the results. application asks for
 * coarse location under request code 1 and for the foreground service permission under code 2. An
 * activity's permission-result callback passes the code and the grant array to checkResult.
 * checkResult shows a toast on denial and returns true only for code 1 or 2 with a granted first
 * result.
 */
package com.app.smartbluetoothkey.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class AuthorityUtil {

    /**
     * 申请定位和前台服务权限
     */
    public static void application(Activity activity) {
        // Each permission is requested on its own so its result comes back under its own request
        // code, which checkResult switches on.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // 那么申请这个权限
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.FOREGROUND_SERVICE)
                != PackageManager.PERMISSION_GRANTED) {
            // 那么申请这个权限
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.FOREGROUND_SERVICE}, 2);
        }
    }

    public static boolean checkResult(Activity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 1://定位权限
                // An empty grantResults array, as when the request is interrupted, skips the toast
                // and still returns false through the length check below.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(activity, "请授予权限", Toast.LENGTH_SHORT).show();
                    return false;
                }
                // True only when at least one result arrived and the first one was granted.
                return grantResults.length > 0;
            case 2://开启前台服务权限
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(activity, "请授予权限", Toast.LENGTH_SHORT).show();
                    return false;
                }
                return grantResults.length > 0;
            // Codes 3 and 4 only toast on denial and then fall out of the switch to return false.
            case 3:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(activity, "请授予权限", Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(activity, "请授予权限", Toast.LENGTH_SHORT).show();
                }
                break;
            case 5:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(activity, "请授予权限", Toast.LENGTH_SHORT).show();
                }
            default:
                return false;
        }
        return false;
    }
}
