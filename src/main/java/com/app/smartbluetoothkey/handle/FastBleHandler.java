/*
 * Keeps one Bluetooth link to the car's device and turns its traffic into events for registered
 * listeners. A device is found by a FastBle scan filtered on the advertised name, by classic
 * discovery whose results arrive in mReceiver, or from a MAC saved in preferences. Connect
 * attempts run through connectRunnable on the shared Handler, and a successful GATT connect turns
 * on notifications from READ_UUID. Commands from Command are written to WRITE_UUID. Each incoming
 * frame is routed by its command byte: signal frames go to listeners and auto-lock, encrypted
 * frames get a CommInfo reply written back, and normal frames become an order status. init must
 * run first, because it creates the Handler and registers the receiver.
 */
package com.app.smartbluetoothkey.handle;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.app.smartbluetoothkey.bean.communication.ReceBean;
import com.app.smartbluetoothkey.info.CommInfo;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.utils.HexUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class FastBleHandler {


    /**
     * Listeners are called in the order they were added, through the three private update methods
     * below.
     */
    public interface BleHandlerListener {

        //连接状态
        void updateStatus(BleConnectStatus status);

        //车辆rssi
        void updateRssi(byte rssi);

        //订单状态
        void updateOrderStatus(int status);
    }

    /**
     * CONNECT_SUCCESS is sent only once notifications are on, not at GATT connect; CONNECT_DES is
     * sent on every disconnect.
     */
    public enum BleConnectStatus {
        CONNECT_SUCCESS,
        CONNECT_DES
        }

    private String TAG = "BleHandler";
    /**
     * All traffic goes through this one service: commands are written to WRITE_UUID and incoming
     * frames come from READ_UUID.
     */
    private final static String SERVICE_UUID = "6E400001-B5A3-F393-E0A9-E50E24DCCA9E";
    private final static String WRITE_UUID = "6E400002-B5A3-F393-E0A9-E50E24DCCA9E";
    private final static String READ_UUID = "6E400003-B5A3-F393-E0A9-E50E24DCCA9E";
    private Application app;
    private BluetoothGatt bluetoothGatt;
    //监听ble信息
    private List<BleHandlerListener> mybleHandlerListenerList = new ArrayList();
    /**
     * Set on each successful connect; writeData and sendAutoLock do nothing while it is null.
     */
    private BleDevice mBleDevice;
    /**
     * Set once a matching device is found. When discovery finishes with this still false and no
     * stop requested, mReceiver starts discovery again.
     */
    private boolean is_scan_success = false;
    private boolean is_connect_success = false;
    //发送指令的时间 防止指令发的太快 再加一次密
    private long send_order_time=0;
    //是否发射了重发身份的指令
    private volatile boolean is_sendUnlock = false;
    /**
     * Counts unlock frames sent by the thread started in onNotifySuccess, which stops at 3. Both
     * flags are volatile because that thread reads them while the notify callback sets
     * is_sendUnlock.
     */
    private volatile int auto_is_sendUnlock_num = 0;

    /**
     * Used as the advertised name that both scans match against, and as the prefix of the
     * preference key under which a found MAC is saved.
     */
    private String device_id;
    private String scan_address;
    /**
     * The address connectRunnable connects to; macToSeed also builds the seed from it.
     */
    private String device_mac;

    private static FastBleHandler bleHandler;

    private BluetoothAdapter mBluetoothAdapter;

    private Handler handler;

    private FastBleHandler() {
    }

    /**
     * Creates the single shared instance on the first call and returns it afterwards.
     */
    public static FastBleHandler getInstance() {
        if (bleHandler == null) {
            bleHandler = new FastBleHandler();
        }
        return bleHandler;
    }

    /**
     * Sets FastBle's connect and operation timeouts to 4000 ms each and initialises the app's own
     * ble.BleManager, which connect2 uses. It also creates the Handler that every delayed scan,
     * connect and close is posted to. new Handler() binds to the calling thread's Looper, so this
     * must run on a thread that has one.
     */
    public void init(Application app) {
        this.app = app;
        BleManager.getInstance().init(app);
        BleManager.getInstance()
                .setConnectOverTime(4000)
                .setOperateTimeout(4000);
        handler = new Handler();
        com.app.smartbluetoothkey.ble.BleManager.getInstance().init(app);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        registerReceiver();
    }

    /**
     * Classic discovery results and the end of each discovery round both arrive in mReceiver;
     * destroy unregisters it.
     */
    public void registerReceiver() {
        // 监听经典蓝牙搜索到设备及搜索结束
        IntentFilter filter = new IntentFilter();
        filter.addAction(android.bluetooth.BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        app.registerReceiver(mReceiver, filter);
    }

    public void addBleHandlerListener(BleHandlerListener bleHandlerListener) {
        mybleHandlerListenerList.add(bleHandlerListener);
    }

    public void removeBleHandlerListener(BleHandlerListener bleHandlerListener) {
        mybleHandlerListenerList.remove(bleHandlerListener);
    }

    private void updateRssi(byte rssi) {
        for (int i = 0; i < mybleHandlerListenerList.size(); i++) {
            mybleHandlerListenerList.get(i).updateRssi(rssi);
        }
    }

    private void updateOrderStatus(int status) {
        for (int i = 0; i < mybleHandlerListenerList.size(); i++) {
            mybleHandlerListenerList.get(i).updateOrderStatus(status);
        }
    }

    private void updateStatus(BleConnectStatus status) {
        for (int i = 0; i < mybleHandlerListenerList.size(); i++) {
            mybleHandlerListenerList.get(i).updateStatus(status);
        }
    }

    /**
     * Gets the seed stored for device_id from BleSeedHandler. An empty result selects Bluetooth
     * type 1 with no seed; any other result selects type 2 and puts that seed in CommInfo.
     */
    private void initSeed() {
        String seed = BleSeedHandler.getSeed(device_id);
        if ("".equals(seed)) {
            CommInfo.setBlueTooth_type(1);
            CommInfo.setSeed("");
        } else {
            CommInfo.setBlueTooth_type(2);
            CommInfo.setSeed(seed);
        }
    }

    /**
     * Delayed entry to the classic path: scanRunnable runs startScan2 after time ms.
     * onScanFinished calls this with 1000 ms when the FastBle scan finds nothing, so a failed name
     * scan falls back to classic discovery.
     */
    public void startScan(String device_id, long time) {
        this.device_id = device_id;
        handler.postDelayed(scanRunnable, time);
    }

    private Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
                startScan2(device_id);
        }
    };

    /**
     * Skips scanning when a MAC is saved for this id under device_id + "DEVICE_MAC_KEY", which
     * mReceiver writes after a discovery match. It then derives the seed from that MAC, schedules
     * a connect in 1 s and returns true. With nothing saved it returns false and changes no state.
     */
    private boolean check(String device_id) {
        String mac = SPHandler.sSharedPreference.getString(device_id + "DEVICE_MAC_KEY", "");
        if (!"".equals(mac)) {
            this.is_scan_success = true;
            this.isStop = false;
            this.device_mac = mac;
            //本地有车辆的mac，说明是可以签到的
            macToSeed();
            connect(1000);
            return true;
        } else {
            return false;
        }
    }


    /**
     * Classic path. When CommInfo reports the type is not Np, bonded devices are compared with
     * scan_address and a match is connected in 1 s. Otherwise scanRunnable is reposted, so the
     * check repeats every 3 s until stop clears the Handler. When the type is Np, discovery starts
     * and matches are handled in mReceiver.
     */
    private void startScan2(String device_id) {
        Log.i(TAG, "startScan: ");
        is_scan_success = false;

        CommInfo.setBlueTooth_type(2);
        this.device_id = device_id;
        scan_address = null;

        if (mBluetoothAdapter != null) {
            Log.i(TAG, "startDiscovery: ");
            if(!CommInfo.blueTypeIsNp()){
                //可签到我认为不需要扫描
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                for (BluetoothDevice device : pairedDevices) {
                    Log.i(TAG, "getBondedDevices: " + device.getName() + "  mac:  " + device.getAddress());
                    if (scan_address.equals(device.getAddress())) {
                        device_mac = device.getAddress();
                        connect(1000);
                        return;
                    }
                }
                handler.postDelayed(scanRunnable, 3000);
            }else {
                //不可签到就要扫描了
                mBluetoothAdapter.startDiscovery();
            }

        }
    }

    /**
     * FastBle path. initSeed runs first so the seed is in place before any connect. The scan rule
     * keeps devices whose advertised name matches device_id under FastBle's fuzzy name rule (first
     * argument true) and gives up after 20000 ms. With Bluetooth off it returns before scanning
     * and schedules nothing, so no retry follows.
     */
    public void startScan(String device_id) {
        isStop = false;
        this.device_id = device_id;
        //设置密钥
        initSeed();

        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setDeviceName(true, device_id)   // 只扫描指定广播名的设备，可选
                .setScanTimeOut(20000)              // 扫描超时时间，可选，(单位毫秒)
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);

        is_scan_success = false;

        //开始扫描

        if (!BleManager.getInstance().isBlueEnable()) {
            return;
        }

        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                Log.i(TAG, "onScanStarted: ");
                // 开始扫描（主线程）
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                // 扫描到一个符合扫描规则的BLE设备（主线程）
                Log.i(TAG, "onLeScan: " + bleDevice.getName());
            }

            @Override
            public void onScanning(BleDevice result) {
                int rssi = result.getRssi();
                Log.i(TAG, "onScanning: " + result.getName() + "  rssi = " + rssi);
                // Cancelling at the first device that passes the rule ends the scan early instead
                // of waiting for the 20 s timeout.
                BleManager.getInstance().cancelScan();
                is_scan_success = true;
                //已经发现设备终止掉
            }

            @Override
            public void onScanFinished(List<BleDevice> results) {
                Log.i(TAG, "onScanFinished: ");
                if (results != null && results.size() > 0) {
                    // Every result already passed the name rule, so the first one is taken and
                    // connected to at once.
                    BleDevice bleDevice = results.get(0);

                    device_mac = bleDevice.getMac();
                    connect(0);
                } else {
                    // 没有扫描到设备，稍后重新扫描
                    startScan(device_id, 1000);
                }
            }
        });
    }

    /**
     * Builds a 32-character seed from the MAC. For example, "AA:BB:CC:DD:EE:FF" becomes
     * "aabbccddeeff", which is repeated twice (24 characters) and followed by "ffffffff" (8 more).
     * It also forces Bluetooth type 2, so a device reached this way always uses a seed.
     */
    private void macToSeed() {
        CommInfo.setBlueTooth_type(2);
        String replace = device_mac.replace(":", "").toLowerCase();
        String seed = replace + replace + "ffffffff";
        Log.d("seed",seed);
        CommInfo.setSeed(seed);
    }

    /**
     * Stops all work, then unregisters the receiver. The exception Android throws for a receiver
     * that is not registered is caught, so a second call does not throw.
     */
    public void destroy() {
        stop();
        try {
            app.unregisterReceiver(mReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Setting isStop first makes connect(String), the reconnect in onDisConnected and the
     * discovery restart in mReceiver all give up. Each teardown step has its own try, so one
     * failure does not skip the rest. Removing all Handler callbacks drops any pending
     * scanRunnable or connectRunnable.
     */
    public void stop() {
        isStop = true;

        //扫描时候能够签到可能需要连接

        try {
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.cancelDiscovery();
            }
        } catch (Exception e) {

        }

        try {
            if (mBleDevice != null) {
                BleManager.getInstance().disconnect(mBleDevice);
            }
        } catch (Exception e) {

        }

        handler.removeCallbacksAndMessages(null);

        //扫描时候不能够签到可能需要
        try {
            BleManager.getInstance().cancelScan();
            BleManager.getInstance().disconnectAllDevice();
        } catch (Exception e) {

        }
    }

    /**
     * Connects through the app's own ble.BleManager instead of FastBle. On success it does what
     * bleGattCallback.onConnectSuccess does. On failure it falls back to a FastBle connect in 3 s,
     * which targets device_mac rather than address.
     */
    public void connect2(String address) {
        com.app.smartbluetoothkey.ble.BleManager.getInstance().connect(address, new com.app.smartbluetoothkey.ble.BleManager.GattCallback() {
            @Override
            public void onConnectFail() {
                connect(3000);
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice) {
                // The first successful connect remembers device_id, in Constant.DEVICE_ID and in
                // preferences, only when no device id is set yet.
                if (Constant.DEVICE_ID == null) {
                    Constant.DEVICE_ID = device_id;
                    SPHandler.mEditor.putString("DEVICE_ID_KEY", device_id);
                    SPHandler.mEditor.commit();
                }

                mBleDevice = bleDevice;
                is_connect_success = true;
                BleManager.getInstance().notify(
                        bleDevice,
                        SERVICE_UUID,
                        READ_UUID,
                        bleNotifyCallback);
            }
        });
    }

    /**
     * Each call posts another connectRunnable, so several may queue up; connect(String) skips any
     * that run while the device is already connected.
     */
    public void connect(int time) {
        handler.postDelayed(connectRunnable, time);
    }


    private Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared before every attempt, so the retry check in onConnectFail starts afresh for
            // each attempt this runnable makes.
            is_connect_fail = false;
            connect(device_mac);
        }
    };

    /**
     * Returns without connecting when stopped, when already connected to this address, or when
     * Bluetooth is off. The returned gatt is kept so gattClose and refreshDeviceCache can act on
     * it after a failure or disconnect.
     */
    public void connect(String macAddress) {
        if (isStop) return;
        Log.i(TAG, "connect: " + device_id);
        //1，发射广播链接成功之后什么时候停止链接？
        if (!BleManager.getInstance().isConnected(macAddress)) {
            if (!BleManager.getInstance().isBlueEnable()) {
                return;
            }

            bluetoothGatt = BleManager.getInstance().connect(macAddress, bleGattCallback);
        }
    }

    /**
     * Set by stop(). Cleared by startScan(String), by check and by mReceiver when a device is
     * found. connect(String) returns at once while it is true.
     */
    private boolean isStop = false;

    //连接失败后只自动重连一次
    private boolean is_connect_fail = false;

    private BleGattCallback bleGattCallback = new BleGattCallback() {

        @Override
        public void onStartConnect() {
            Log.i(TAG, "onStartConnect: ");
            // 开始连接
        }

        // Closes the gatt, clears the device cache and, when is_connect_fail is false, schedules
        // another attempt in 3 s. connectRunnable resets that flag before each attempt, so every
        // failed attempt it starts schedules the next one 3 s later, until stop sets isStop.
        @Override
        public void onConnectFail(BleDevice bleDevice, BleException exception) {// 连接失败
            Log.i(TAG, "onConnectFail: " + exception.toString());
            is_connect_success = false;
            gattClose();
            refreshDeviceCache();
            if (!is_connect_fail)
                connect(3000);
            is_connect_fail = true;
        }

        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
            Log.i(TAG, "onConnectSuccess: ");
            // 连接成功，BluetoothGatt是和设备操作的重要接口

            if (Constant.DEVICE_ID == null) {
                Constant.DEVICE_ID = device_id;
                SPHandler.mEditor.putString("DEVICE_ID_KEY", device_id);
                SPHandler.mEditor.commit();
            }

            mBleDevice = bleDevice;
            is_connect_success = true;
            BleManager.getInstance().notify(
                    mBleDevice,
                    SERVICE_UUID,
                    READ_UUID,
                    bleNotifyCallback);

        }

        // Every drop is reported as CONNECT_DES. Unless Constant.IS_BREAK_BLE is set or stop was
        // called, a reconnect follows in 2 s through connectRunnable.
        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
            // 连接中断，isActiveDisConnected表示是否是主动调用了断开连接方法
            Log.i(TAG, "onDisConnected: ");

            is_connect_success = false;
            gattClose();
            refreshDeviceCache();
            updateStatus(BleConnectStatus.CONNECT_DES);

            if (Constant.IS_BREAK_BLE) {
                return;//启用蓝牙钥匙
            }
            if(isStop)return;
            connect(2000);
        }
    };

    /**
     * Disconnects at once and closes 500 ms later on the Handler. The delayed close reads the
     * bluetoothGatt field when it runs, so it acts on whichever gatt the field holds by then.
     */
    private void gattClose() {
        if (bluetoothGatt != null) {
            //还需要再刷新一下
            bluetoothGatt.disconnect();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothGatt.close();
                }
            }, 500);
        }
    }

    /**
     * Calls BluetoothGatt's hidden refresh() by reflection to drop the cached service list.
     * Returns false when there is no gatt or when the call throws, including when the method is
     * absent, because getMethod throws rather than returning null.
     */
    public boolean refreshDeviceCache() {
        boolean result = false;
        if(bluetoothGatt !=null){
            try {
                BluetoothGatt localBluetoothGatt = bluetoothGatt;
                Method localMethod = localBluetoothGatt.getClass().getMethod("refresh", new Class[0]);
                if (localMethod != null) {
                    result = ((Boolean) localMethod.invoke(localBluetoothGatt, new Object[0])).booleanValue();
                }
            } catch (Exception localException) {
            }
        }
        return result;
    }

    /**
     * Creates an insecure RFCOMM socket object for device_mac with the service UUID and closes it
     * at once; any exception is caught and ignored.
     */
    private void bleClose() {
        try {
            BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device_mac)
                    .createInsecureRfcommSocketToServiceRecord(UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E"))
                    .close();

        } catch (Exception e) {

        }
    }

    /**
     * Each send method writes one fixed frame from Command; nothing is sent while no device is
     * connected.
     */
    public void sendUnlock() {
        writeData(Command.OBD_UNLOCK);
    }

    public void sendLock() {
        writeData(Command.OBD_LOCK);
    }

    public void sendUrgency() {
        writeData(Command.OBD_URGENCY_UNLOCK);
    }

    public void sendOpenTrunk() {
        writeData(Command.OBD_OPEN_TRUNK);
    }

    public void sendFindCar() {
        writeData(Command.OBD_FIND_CAR);
    }

    public void sendStartCar() {
        writeData(Command.OBD_START_CAR);
    }

    public void sendStopCar() {
        writeData(Command.OBD_STOP_CAR);
    }

    public void sendOpenWin() {
        writeData(Command.OBD_OPEN_WIN);
    }

    public void sendCloseWin() {
        writeData(Command.OBD_CLOSE_WIN);
    }

    public void sendReplyOrder() {
        writeData(Command.REPLY_ORDER);
    }

    /**
     * mFirstLockFlag lets one automatic lock through until the signal value drops below 70.
     * mAutoLockFlag follows the last order status: statuses 2 and 7 set it, 3 and 8 clear it, and
     * sendAutoLock writes the lock frame only while it is false.
     */
    private boolean mFirstLockFlag = true;
    private boolean mAutoLockFlag = true;
    /**
     * Holds up to three recent signal values above 80; highRssi is both how many are held and the
     * next slot to fill.
     */
    private final int RSSI_ARRAY_COUNT = 3;
    private int[] mRssiArray = new int[RSSI_ARRAY_COUNT];
    private int highRssi = 0;

    /**
     * Signal bytes are read unsigned (0-255), and any value of 80 or less empties the buffer.
     * Example: 92 then 95 fill two slots, both above 90, so the lock is sent. With 85, 87, 89 the
     * pair check fails, but at three values each older value is at most the newest, so the lock is
     * sent. With 85, 85, 85 all are equal, so the buffer shifts to 85, 85 and the next value fills
     * slot 2.
     */
    private void autoLock(byte bRssi) {
        int nRssi = bRssi & 0xFF;
        if (nRssi > 80) {
            if (highRssi >= RSSI_ARRAY_COUNT) {
                highRssi = 0;
            }
            mRssiArray[highRssi] = nRssi;
            highRssi++;
            if (highRssi == 2) {
                if (checkIssi(mRssiArray, 2)) {
                    highRssi = 0;
                    sendAutoLock();
                }
            } else if (highRssi == 3) {
                if (checkIssi(mRssiArray, 3)) {
                    highRssi = 0;
                    sendAutoLock();
                } else {
                    System.arraycopy(mRssiArray, 1, mRssiArray, 0, RSSI_ARRAY_COUNT - 1);
                    mRssiArray[RSSI_ARRAY_COUNT - 1] = 0;
                    highRssi = RSSI_ARRAY_COUNT - 1;
                }
            }
        } else {
            highRssi = 0;
        }

        // Re-arms the one-shot lock. Values from 70 to 80 empty the buffer above but do not
        // re-arm.
        if (nRssi < 70) {
            mFirstLockFlag = true;
        }
    }

    /**
     * Clears mFirstLockFlag even when mAutoLockFlag is true and nothing is written. That uses up
     * the armed lock until the value falls below 70 again.
     */
    public void sendAutoLock() {
        if (!mFirstLockFlag) {
            return;
        }
        if (mBleDevice == null) {
            return;
        }

        
        if (!mAutoLockFlag) {
            writeData(Command.OBD_AUTO_LOCK);
        }

        mFirstLockFlag = false;
    }

    /**
     * Returns false for a buffer whose length is not 3 or a count other than 2 or 3. With 2 it
     * needs both held values above 90. With 3 it returns true when the two newest are above 90.
     * Otherwise it returns false when all three are equal, and true only when both older values
     * are no greater than the newest.
     */
    private boolean checkIssi(int[] issiarray, int count) {
        boolean ret = false;
        if (issiarray == null) {
            return ret;
        }
        if (issiarray.length != RSSI_ARRAY_COUNT) {
            return ret;
        }
        if (count != RSSI_ARRAY_COUNT && count != 2) {
            return ret;
        }
        if (count == 2) {
            int i = 0;
            for (i = 0; i < count; i++) {
                if (issiarray[i] > 90) continue;
                break;
            }
            if (i == count) {
                ret = true;
            } else {
                ret = false;
            }
        } else {
            if (issiarray[2] > 90 && issiarray[1] > 90) {
                ret = true;
            } else {
                int i = 0;
                for (i = 0; i < RSSI_ARRAY_COUNT - 1; i++) {
                    if (issiarray[i] != issiarray[i + 1]) {
                        break;
                    }
                }
                if (i == RSSI_ARRAY_COUNT - 1) {
                    ret = false;
                } else {
                    for (i = 0; i < RSSI_ARRAY_COUNT - 1; i++) {
                        if (issiarray[i] <= issiarray[RSSI_ARRAY_COUNT - 1]) continue;
                        break;
                    }
                    if (i == RSSI_ARRAY_COUNT - 1) {
                        ret = true;
                    } else {
                        ret = false;
                    }
                }
            }
        }
        return ret;
    }


    /**
     * Writes to WRITE_UUID through FastBle. The result callback does nothing, so a failed write is
     * neither retried nor reported.
     */
    private void writeData(byte[] data) {
        if (mBleDevice == null) {
            return;
        }

        BleManager.getInstance().write(
                mBleDevice,
                SERVICE_UUID,
                WRITE_UUID,
                data,
                bleWriteCallback);
    }

    BleWriteCallback bleWriteCallback = new BleWriteCallback() {

        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {
            // 发送数据到设备成功（分包发送的情况下，可以通过方法中返回的参数可以查看发送进度）
        }

        @Override
        public void onWriteFailure(BleException exception) {
            // 发送数据到设备失败
        }
    };

    /**
     * 以下为接收代码
     */

    BleNotifyCallback bleNotifyCallback = new BleNotifyCallback() {
        // Reports CONNECT_SUCCESS first. Then, when the ZDKS_NO_OFF preference is on and no normal
        // reply came in the last 4000 ms, it starts a thread that sends the unlock frame up to
        // three times, 2 s apart (at 0, 2 and 4 s). A normal reply setting is_sendUnlock ends the
        // loop early; otherwise the counter reaches 3 after the third send and the loop ends
        // without sleeping.
        @Override
        public void onNotifySuccess() {
            // 打开通知操作成功
            Log.i(TAG, "onNotifySuccess: ");

            //在这里应该把OBD设备的蓝牙信息广播出去
            updateStatus(BleConnectStatus.CONNECT_SUCCESS);
            if (SPHandler.sSharedPreference.getBoolean(SPHandler.ZDKS_NO_OFF, false)) {

                //若两次指令连续时间在4秒以内免发授权，防止指令发的太快 再加一次密
                if(new Date().getTime() - send_order_time >4000) {
                    // Reset before the thread starts, so a reply or count left from a previous
                    // connection cannot stop this round.
                    is_sendUnlock = false;
                    auto_is_sendUnlock_num = 0;

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (!is_sendUnlock) {
                                Log.d("onNotifySuccess", "sendUnlock()");
                                sendUnlock();
                                auto_is_sendUnlock_num++;
                                //发送3次仍无响应则停止重发
                                if (auto_is_sendUnlock_num == 3) {
                                    //由于无响应
                                    is_sendUnlock = true;
                                    break;
                                }

                                try {
                                    Thread.sleep(2000l);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();

                }

            }
        }

        // A failed notify setup drops the link rather than keeping a connection that receives no
        // frames.
        @Override
        public void onNotifyFailure(BleException exception) {
            // 打开通知操作失败
            Log.i(TAG, "onNotifyFailure: ");
            BleManager.getInstance().disconnect(mBleDevice);
        }

        // Bytes 4 and 5 are hex-encoded and tested for a leading "ab", which checks only byte 4,
        // the command byte in the frame layout from Command. Example: 55 AA 00 02 AB 5C gives
        // "ab5c", so 0x5C (92) is passed on as the signal value.
        @Override
        public void onCharacteristicChanged(byte[] data) {
            if (data == null) {
                return;
            }
            // 打开通知后，设备发过来的数据将在这里出现
            String result = HexUtil.encodeHexStr(data);
            Log.i(TAG, "onCharacteristicChanged: " + result + "---" + device_id);

            byte[] b = new byte[2];
            System.arraycopy(data, 4, b, 0, 2);
            String result2 = HexUtil.encodeHexStr(b);
            if(result2.startsWith("ab")){
                //rssi
                byte b1 = data[5];
                updateRssi(b1);
                // Auto-lock runs only while the ZDGS_NO_OFF preference is on; listeners get the
                // value either way.
                if (SPHandler.sSharedPreference.getBoolean(SPHandler.ZDGS_NO_OFF, false)) {
                    autoLock(b1);
                }
            }else {
                //后台加密解密
                if(CommInfo.checkReceEncrypt(data)){
                    //判断它是一个需要进行加密解密的包
                    ReceBean receBean = new ReceBean();
                    // Frames CommInfo marks as encrypted are parsed into a ReceBean, and a reply
                    // computed by CommInfo is written back. A frame that fails to parse is
                    // dropped.
                    if(!receBean.setData(data)){
                        return;
                    }

                    //发射解密指令
                    byte[] buffer = CommInfo.makeSendBufferFromRece(receBean);
                    if (buffer != null && buffer.length > 0) {
                        writeData(buffer);
                    }
                }else if(CommInfo.checkReceNormal(data)){

                    ReceBean receBean = new ReceBean();
                    if(!receBean.setData(data)){
                        return;
                    }

                    // Normal frames become a status number through CommInfo, from the command,
                    // state and reason fields. The receive time is stamped for the 4000 ms check
                    // in onNotifySuccess.
                    int status = CommInfo.getInfoValue(receBean.getmCmd(), receBean.getmState(), receBean.getmReason());

                    send_order_time=new Date().getTime();
                    // Only statuses 2, 7, 3 and 8 change mAutoLockFlag; every other status leaves
                    // it as it was.
                    switch (status){
                        //二步开门完成
                        case 7:
                        case 2:{
                            mAutoLockFlag = true;
                        }
                        break;
                        //车门关闭
                        case 8:
                        case 3:{
                            mAutoLockFlag = false;
                        }
                        break;
                        default:{
                        }
                        break;
                    }

                    // Any normal reply, whatever its status, ends the unlock resend loop before
                    // listeners are told.
                    is_sendUnlock = true;
                    updateOrderStatus(status);

                }
            }

        }
    };

    /**
     * Writes the REPLY_ORDER frame when run.
     */
    private Runnable replyOrderRunnable = new Runnable() {
        @Override
        public void run() {
            sendReplyOrder();
        }
    };

    //是否连接成功
    public boolean IsConnectSuccess() {
        // True from a GATT connect until the next failure or disconnect, which can be before
        // notifications are on.
        return is_connect_success;
    }

    public String getDevice_mac() {
        return device_mac;
    }

    /**
     * 以下是搜索代码
     * 蓝牙搜索
     */

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Handles classic discovery. For the Np type, a found device matches when its name equals
        // device_id. Its MAC is then saved under device_id + "DEVICE_MAC_KEY" for check, a seed is
        // built from it and a connect follows in 1 s. For other types a device matches by an
        // address equal to scan_address and is connected without saving. When a round finishes
        // with no match and no stop, discovery starts again, and every exception is caught and
        // ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                Log.d("mReceiver0", action + "   "+is_scan_success);
                // When discovery finds a device
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    // Get the BluetoothDevice object from the Intent
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Bundle extras = intent.getExtras();
                    // The signal value is only logged here; matching goes by name or address
                    // alone.
                    short rssi = extras.getShort(BluetoothDevice.EXTRA_RSSI);
                    Log.i(TAG, "startDiscovery: " + device.getName() + "---" + rssi);
                    if(CommInfo.blueTypeIsNp()){//不可签到
                        if (device_id.equals(device.getName())) {
                            is_scan_success = true;
                            isStop = false;
                            mBluetoothAdapter.cancelDiscovery();
                            //开始连接mac
                            device_mac = device.getAddress();

                            SPHandler.put(device_id+"DEVICE_MAC_KEY", device_mac);
                            macToSeed();

                            connect(1000);
                        }
                    }else{
                        if (scan_address.equals(device.getAddress())) {
                            is_scan_success = true;
                            isStop = false;
                            mBluetoothAdapter.cancelDiscovery();
                            //开始连接mac
                            device_mac = device.getAddress();

                            connect(1000);
                        }
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    if (!is_scan_success && !isStop) {
                        mBluetoothAdapter.startDiscovery();
                    }
                }
            } catch (Exception e) {

            }
        }
    };
}
