/*
 * Logs which Bluetooth devices are connected, by two separate routes, and disconnects an A2DP
 * device through reflection. The Context version asks the adapter for the connection state of four
 * profiles and picks the first that is connected. It then opens that profile's proxy
 * asynchronously and logs the proxy's connected devices. The no-argument version calls hidden
 * adapter and device methods by reflection to check the bonded devices. Results go only to the
 * log; nothing is returned, and any reflective failure is printed and swallowed.
 */
package com.app.smartbluetoothkey.ble.utils;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

public class BleUtil {

    public static void getConnectBt(Context context) {
        BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        // 分别查询4种连接状态，有其中任意一种为已连接，flag会被赋值为该连接的profile
        int headset = BluetoothProfile.HEADSET;//1
        int a2dp = BluetoothProfile.A2DP;//2
        int health = BluetoothProfile.HEALTH;//3
        int gatt = BluetoothProfile.GATT;//7

        int a2dpState = mBtAdapter.getProfileConnectionState(a2dp);
        int headsetState = mBtAdapter.getProfileConnectionState(headset);
        int healthState = mBtAdapter.getProfileConnectionState(health);
        int gattState = mBtAdapter.getProfileConnectionState(gatt);

        // -1 means no profile is connected. Because the else-if chain checks A2DP first, A2DP wins
        // when several profiles are connected: with A2DP and GATT both connected, flag becomes
        // a2dp.
        int flag = -1;
        if (a2dpState == BluetoothProfile.STATE_CONNECTED) {
            flag = a2dp;
        } else if (headsetState == BluetoothProfile.STATE_CONNECTED) {
            flag = headset;
        } else if (healthState == BluetoothProfile.STATE_CONNECTED) {
            flag = health;
        } else if (gattState == BluetoothProfile.STATE_CONNECTED) {
            flag = gatt;
        }
        Log.d("getConnectBt","flag = " + flag);
        if (flag != -1) {
            // 获取BluetoothProfile对象，成功会返回回调方法onServiceConnected
            mBtAdapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {

                @Override
                public void onServiceDisconnected(int profile) {}

                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    // Runs later, after getConnectBt has returned, and only once the proxy for the
                    // chosen profile is bound.
                    List<BluetoothDevice> mDevices = proxy.getConnectedDevices();
                    if (mDevices != null && mDevices.size() > 0) {
                        for (BluetoothDevice device : mDevices) {
                            Log.d("getConnectBt",device.getName() + "," + device.getAddress());
                        }
                    }
                    // The proxy is released right after logging, so no binding is kept once the
                    // devices are listed.
                    mBtAdapter.closeProfileProxy(profile, proxy);
                }
            }, flag);
        }
    }

    public static void getConnectBt() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            // getConnectionState is not part of the public SDK, so it is found with
            // getDeclaredMethod and made accessible. If it is missing or blocked, the exception
            // goes to the catch below and nothing is logged.
            Method method = BluetoothAdapter.class.getDeclaredMethod("getConnectionState",(Class[])null);
            method.setAccessible(true);
            // invoke returns a boxed Integer, which this cast unboxes.
            int state = (int) method.invoke(mBluetoothAdapter, (Object[])null);

            if (state == BluetoothAdapter.STATE_CONNECTED) {
                Log.i("getConnectBt", "BluetoothAdapter.STATE_CONNECTED");
                // Only bonded devices are checked, so a connected device that is not bonded is
                // never listed.
                Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
                Log.i("getConnectBt", "devices:" + devices.size());
                for (BluetoothDevice device : devices) {
                    Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[])null);
                    method.setAccessible(true);
                    boolean isConnected = (boolean) isConnectedMethod.invoke(device, (Object[])null);
                    if (isConnected) {
                        Log.i("getConnectBt", "connected:"+device.getAddress());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 反射断开蓝牙耳机连接
     *
     * @param device
     * @param mService
     */
    public static void disConnected(BluetoothDevice device, BluetoothA2dp mService) {
        try {
            Method disConnected;
            // getMethod finds only public methods. A null mService or a failed invoke throws, and
            // the catch below absorbs it.
            disConnected = BluetoothA2dp.class.getMethod("disconnect", BluetoothDevice.class);
            disConnected.invoke(mService, device);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
