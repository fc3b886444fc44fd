/*
 * Asks for location and camera permissions through explanatory alert dialogs and remembers a
 * refusal in SPHandler preferences, so each prompt stops appearing once declined. application
 * raises the prompts with request codes 1000 and 1001. checkResult must be fed the activity's
 * permission results to record a system-level denial under the same keys.
 */
package com.app.smartbluetoothkey.handle;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class AuthorityHandler {


    public static void application(Activity activity) {
        // Prompts only when the permission is missing and no earlier refusal was stored; both
        // dialogs can be open at once when both permissions are missing.
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && !SPHandler.sSharedPreference.getBoolean("ACCESS_FINE_LOCATION", false)) {
            //如果 没有获取 权限

            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle("提示");
            dialog.setMessage("连接蓝牙设备需要获取定位权限");
            dialog.setCancelable(false);
            dialog.setPositiveButton("申请权限", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 申请 权限
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            1000);
                }
            });
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Storing the flag on cancel suppresses this prompt in later calls.
                    SPHandler.put("ACCESS_FINE_LOCATION", true);
                    dialog.dismiss();
                }
            });
            dialog.create().show();
        }


        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // A stored refusal returns early; since the camera check comes last, this only skips
            // its dialog.
            if (SPHandler.sSharedPreference.getBoolean("permission_CAMERA", false)) return;
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle("提示");
            dialog.setMessage("扫描设备号需用到相机权限");
            dialog.setCancelable(false);
            dialog.setPositiveButton("申请权限", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 申请 权限
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.CAMERA},
                            1001);
                }
            });
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SPHandler.put("permission_CAMERA", true);
                    dialog.dismiss();
                }
            });
            dialog.create().show();
        }
    }

    /**
     * Only grantResults[0] is checked because each request asks for a single permission; an empty
     * array, as from an interrupted request, records nothing.
     */
    public static void checkResult(Activity activity, int permsRequestCode, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // The codes match those passed to requestPermissions in application; for example a
            // denied 1000 sets ACCESS_FINE_LOCATION, so the location dialog is not shown again.
            if (permsRequestCode == 1000) {
                SPHandler.put("ACCESS_FINE_LOCATION", true);
                Toast.makeText(activity, "获取定位权限失败", Toast.LENGTH_SHORT).show();
            }

            if (permsRequestCode == 1001) {
                SPHandler.put("permission_CAMERA", true);
                Toast.makeText(activity, "获取相机权限失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
