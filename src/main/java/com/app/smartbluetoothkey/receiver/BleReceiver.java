/*
 * Reacts to the phone's Bluetooth adapter state broadcasts. When the adapter turns off it tears
 * down the shared BleHandler, and when it turns back on it re-registers and restarts a scan for
 * the stored device. Turning on only rescans if Constant.DEVICE_ID has been set.
 * Constant.IS_BREAK_BLE is raised as the adapter begins shutting down and cleared as it begins
 * starting up.
 */
package com.app.smartbluetoothkey.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.app.smartbluetoothkey.handle.BleHandler;
import com.app.smartbluetoothkey.handle.Constant;

import java.util.Objects;

public class BleReceiver extends BroadcastReceiver {
    private final String TAG = "BleReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // 监听蓝牙状态
        if (Objects.equals(intent.getAction(), BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // ERROR is the fallback, so a broadcast without the state extra matches no case and is
            // ignored by the default branch.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    Log.i(TAG, "onReceive: 手机蓝牙关闭");
                    BleHandler.getInstance().destroys();
                    break;
                case BluetoothAdapter.STATE_ON:
                    Log.i(TAG, "onReceive: 手机蓝牙开启");
                    // With no saved device id there is nothing to scan for, so the handler stays
                    // idle here.
                    if(Constant.DEVICE_ID != null){
                        // 注册监听蓝牙状态广播
                        BleHandler.getInstance().registerReceiver();
                        BleHandler.getInstance().startScan(Constant.DEVICE_ID, 100);
                    }
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    //正在关闭
                    Log.i(TAG, "onReceive: 手机蓝牙正在关闭");
                    // The flag is raised at the start of shutdown, ahead of STATE_OFF, and cleared
                    // at TURNING_ON, ahead of STATE_ON.
                    Constant.IS_BREAK_BLE = true;
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    Log.i(TAG, "onReceive: 手机蓝牙正在开启");
                    Constant.IS_BREAK_BLE = false;
                    break;
                default:
                    break;
            }
        }
    }
}
