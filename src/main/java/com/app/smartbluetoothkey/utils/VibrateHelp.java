/*
 * Starts one-shot or patterned vibration through the system Vibrator, and keeps the last one in a
 * static field so stop can cancel it.
 */
package com.app.smartbluetoothkey.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibrateHelp {

    private static Vibrator vibrator;

    //设备的震动简单振动
    public static void vSimple(Context context, int milliseconds) {
        vibrator = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    //设备的复杂振动
    public static void vComplicated(Context context, long[] pattern, int repeat) {
        vibrator = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern, repeat);
    }

    //设备的震动停止
    public static void stop() {
        // Before any vibration call the field is null and stop does nothing.
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
 
    /*参数介绍
     long[] pattern 停和震的时间 ，as：
             long[]：{200,500,200,200}意味着
            先停200毫秒，再震动500毫秒，然后在停200毫秒，震200毫秒
    int repeat：从pattern中该下标处开始重复，-1为不重复
    */
}
