/*
 * Singleton that finds a BLE key device by its advertised name, connects to it by MAC address,
 * subscribes to notifications on the FF50 service and writes command frames built by OrderHandler.
 * Each incoming frame is decoded and routed by its fourth byte. RSSI reports drive the automatic
 * unlock and lock logic, acknowledgements settle the state of the last order, and settings frames
 * are saved to preferences. Results go out to every registered BleHandlerListener.
 * init(Application) must run before any scan, connect or write, because it creates the Handler and
 * the BleManager. stop() sets isStop, which blocks the rescan and reconnect loops.
 */
package com.app.smartbluetoothkey.handle;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.app.smartbluetoothkey.info.CommInfo;
import com.app.smartbluetoothkey.listener.ShakeListener;
import com.app.smartbluetoothkey.utils.ByteUtil;
import com.app.smartbluetoothkey.utils.HexUtil;
import com.app.smartbluetoothkey.utils.QueueHelper;
import com.clj.ble.lib.BleManager;
import com.clj.ble.lib.connect.listener.BleCallback;
import com.clj.ble.lib.connect.response.BleConnectResponse;
import com.clj.ble.lib.connect.response.BleNotifyResponse;
import com.clj.ble.lib.connect.response.BleUnnotifyResponse;
import com.clj.ble.lib.connect.response.BleWriteResponse;
import com.clj.ble.lib.model.BleGattProfile;
import com.clj.ble.lib.model.BleGattService;
import com.clj.ble.lib.search.SearchResult;
import com.clj.ble.lib.search.response.SearchResponse;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class BleHandler {

    private String TAG = "BleHandler";
    private static final String SERVICE_UUID = "0000ff50-0000-1000-8000-00805f9b34fb";
    private static final String WRITE_UUID = "0000ff51-0000-1000-8000-00805f9b34fb";
    /**
     * Same value as WRITE_UUID, so notify and write use one characteristic unless connect() finds
     * another FF51 service UUID.
     */
    private static final String READ_UUID = "0000ff51-0000-1000-8000-00805f9b34fb";

    /**
     * Created lazily by getInstance(); the class has no other way to get an instance.
     */
    private static BleHandler bleHandler;
    private Application app;

    private BluetoothAdapter mBluetoothAdapter;
    private BleManager mBleManager;// BLE连接管理类

    private Handler handler;

    private List<BleHandlerListener> mybleHandlerListenerList = new ArrayList<BleHandlerListener>();
    /**
     * The advertised device name that a scan result must equal exactly; it is not a MAC address.
     */
    private String device_id;
    /**
     * Set when a matching device is found; while false, a finished or cancelled scan schedules
     * another one.
     */
    private boolean is_scan_success = false;

    private ShakeListener shakeListener;
    /**
     * Gates autoToUnLock and autoToUnLock1; init sets it true whenever the shake listener is not
     * created.
     */
    private boolean isShake = false;
    private boolean is_open_shake_check = false;//是否开启摇一摇检测

    public static boolean is_connect_success;
    private boolean isMacToSeed = true;//蓝牙的mac转成seed。默认为true
    private boolean isSendReplyOrder = true;//是否发送"回复指令"，默认为true
    /**
     * num counts connect() calls made while ow holds the marker that the disconnect callback sets,
     * that is, reconnect attempts.
     */
    private int num;
    private String ow;

    /**
     * Both values are read only by the writeDatas retry loop.
     */
    private int autoSendNum = 3;//自动发送次数，默认3次
    private int intervalTime = 2000;//间隔发送时间，默认2000ms

    private boolean isTya = false;

    /**
     * Set by each send method just before writing, so an 0xA0 acknowledgement is credited to the
     * most recently sent order.
     */
    private int orderType;
    /**
     * Reset to 0 on each successful notify subscription; used to hide the first login reply.
     */
    private int orderNum;

    private String device_mac;//蓝牙MAC
    String mDeviceName;   //蓝牙名字
    private BluetoothDevice mDevice;

    /**
     * Posted 1 s after a scan ends without a match, which keeps scanning until the device appears
     * or stop() is called.
     */
    private Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            startScan(device_id);
        }
    };

    /**
     * Reads device_mac when it runs, not when it is posted.
     */
    private Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {
            connect(device_mac);
        }
    };

    SearchResponse searchResponse = new SearchResponse() {
        @Override
        public void onSearchStarted() {
        }

        @Override
        public void onDeviceFounded(SearchResult device) {
            Log.d(TAG, "onDeviceFounded ; " + device.getName() + "---" + device_id);
            // device_id must be set first; a null device_id would throw NullPointerException here.
            if (device_id.equals(device.getName())) {
                Log.e("ttttttttttt", "11111111111111111");
                is_scan_success = true;
                device_mac = device.getAddress();
                mDeviceName = device.getName();
                // The scan is stopped before connecting, and the BluetoothDevice is kept so that
                // createBond can bond with it later.
                mBleManager.stopScan();
                mDevice = device.device;
                connect(device_mac);
            }
        }

        @Override
        public void onSearchStopped() {
            // No rescan when the global break flag is set, after stop(), or once a match was
            // found.
            if (Constant.IS_BREAK_BLE) return;
            if (isStop) return;
            if (!is_scan_success) handler.postDelayed(scanRunnable, 1000);
        }

        @Override
        public void onSearchCanceled() {
            if (Constant.IS_BREAK_BLE) return;
            if (isStop) return;
            if (!is_scan_success) handler.postDelayed(scanRunnable, 1000);
        }
    };

    private boolean isStop = false;

    private final BleCallback mBleCallback = new BleCallback() {
        @Override
        public void onConnectStatusChanged(String mac, int status) {
            // Only 16 (logged as connected) and 32 (logged as disconnected) are handled; other
            // codes are ignored.
            if (status == 16) {
                Log.d(TAG, "connect " + "STATUS_CONNECTED");
            } else if (status == 32) {
                Log.d(TAG, "connect " + "STATUS_DISCONNECTED");
                is_connect_success = false;
                is_notify_succeed = false;
                // Unregistering and the automatic reconnect run only when SDK_INT is at most 40;
                // otherwise listeners just receive CONNECT_DES.
                if (Build.VERSION.SDK_INT <= 40) {
                    mBleManager.unregisterConnectStatusListener(device_mac, mBleCallback);
                }

                updateStatus(BleConnectStatus.CONNECT_DES);

                if (Build.VERSION.SDK_INT <= 40) {
                    if (Constant.IS_BREAK_BLE) return;
                    if (isStop) return;

                    // The marker makes the next connect() increment num; the reconnect is posted 5
                    // s later.
                    ow = "tuudss";
                    handler.postDelayed(connectRunnable, 5000);
                }
            }
        }
    };

    /**
     * thresholdValue arms auto-lock when RSSI drops below AUTO_LOCK_V, and autoLock2 consumes it.
     * isAutoLock is set after an auto lock and cleared once order 19 is sent. unlockNumber counts
     * auto-unlocks since the last reading above 88.
     */
    private boolean thresholdValue = false;
    private int frontRssi = 0;
    private boolean isAutoLock = false;
    private int unlockNumber = 0;
    BleNotifyResponse notifyResponse = new BleNotifyResponse() {
        @Override
        public void onResponse(int code) {
            Log.i(TAG, "BleNotifyResponse code: " + code);
            // Code 0 means the subscription succeeded, and only then is the link reported as
            // connected.
            if (code == 0) {
                Log.i(TAG, "onNotifySuccess: ");
                is_notify_succeed = true;
                updateStatus(BleConnectStatus.CONNECT_SUCCESS);
                orderNum = 0;
                // In isNET mode a login is sent at once, and bonding is attempted 2 s later on the
                // handler thread.
                if (SPHandler.sSharedPreference.getBoolean("isNET", false)) {
                    sendLogin();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            createBond();
                        }
                    }, 2000);


                }

            } else {
                // A failed subscription clears the unlock counter and tears down the link.
                unlockNumber = 0;
                disconnect();
            }
        }

        @Override
        public void onNotify(UUID service_uuid, UUID characte_uuid, byte[] value) {
            if (value != null) {
                // The raw frame reaches listeners as lowercase hex before decoding, so they also
                // see frames that decode to nothing.
                updateAnswer(HexUtil.encodeHexStr(value).toLowerCase());
                byte[] order = OrderHandler.decode(value, value.length);
                // Frames of fewer than 4 bytes are dropped because order[3] holds the command
                // byte.
                if (order == null || order.length < 4) {
                    return;
                }
                // The second-to-last byte is the RSSI in 0x06 frames. Java bytes are signed, so
                // raw values 0x80–0xFF come out negative; 0x9C, for example, reads as -100 and is
                // dropped below.
                byte number = order[order.length - 2];
                try {
                    // 0x22 frames carry settings: byte len-4 is the ZDKS switch, len-3 the ZDGS
                    // switch and len-2 the close-window action, each saved to preferences. Any
                    // exception thrown while saving is swallowed.
                    if (order[3] == (byte) 0x22) {
                        if (order[order.length - 4] == (byte) 0x01) {
                            SPHandler.put(SPHandler.ZDKS_NO_OFF, true);
                        } else {
                            SPHandler.put(SPHandler.ZDKS_NO_OFF, false);
                        }

                        if (order[order.length - 3] == (byte) 0x01) {
                            SPHandler.put(SPHandler.ZDGS_NO_OFF, true);
                        } else {
                            SPHandler.put(SPHandler.ZDGS_NO_OFF, false);
                        }
                        OrderHandler.save_close_win_action(order[order.length - 2]);
                    }
                } catch (Exception e) {
                }
                if (order[3] == (byte) 0x01) {
                    // The original undecoded bytes are written back to the device.
                    writeData(value);
                } else if (order[3] == (byte) 0x06) {//接收rssi
                    if (number < 0) {
                        return;
                    }
                    // Unlock is checked before lock. For example, reading 70 with unlockNumber 0
                    // sends an unlock if ZDKS is on; autoLock2 does nothing for 70 unless it is
                    // below AUTO_LOCK_V.
                    autoToUnLock3(number);
                    autoLock2(number);
                    if (isAutoLock) {
                        // After an auto lock, the first reading below 58 sends order 19 exactly
                        // once.
                        if (number < 58) {
                            writeData(OrderHandler.getOrder(OrderHandler.order_id_19, (byte) 0));
                            isAutoLock = false;
                        }
                    }
                    updateRssi(number);
                } else if (order[3] == (byte) 0xA0) {
                    Log.e("fffffffffffffffffff", "" + HexUtil.encodeHexStr(order));
                    // Marks the pending order as acknowledged, which ends any writeDatas retry
                    // loop.
                    is_send_order = true;

                    // A lock acknowledgement (types 7/2) sets mAutoLockFlag. An unlock
                    // acknowledgement (8/3) stops the unlock retry threads and records the time
                    // that autoToUnLock's 6 s window measures from.
                    if (orderType == 7 || orderType == 2) {
                        mAutoLockFlag = true;
                    } else if (orderType == 8 || orderType == 3) {
                        is_sendUnlock = true;
                        mAutoLockFlag = false;
                        send_order_time = new Date().getTime();
                    }

                    // the reply to the first login after a notify subscription is not reported
                    if (orderNum == 0 && orderType == 31) {
                        // After this, orderNum is 1, so later login replies reach listeners.
                        orderNum++;
                        return;
                    }
                    updateOrderStatus(orderType);
                } else {

                    Log.e("", "");
                }
            }
        }
    };

    /**
     * Write results are only logged; nothing here retries a failed write.
     */
    BleWriteResponse mWriteResponse = new BleWriteResponse() {
        @Override
        public void onResponse(int code) {
            Log.d("mmWriteResponse", "code = " + code);
        }
    };

    private boolean is_replyOrder = false;
    private Runnable replyOrderRunnable = new Runnable() {
        @Override
        public void run() {
            sendReplyOrder();
        }
    };

    /**
     * 自动闭锁
     */
    private int[] mRssiArray = null;//用于缓存强度数据
    private final int RSSI_ARRAY_COUNT = 6;
    private int highRssi = 0;
    private boolean mFirstLockFlag = true;

    /**
     * Needs the ZDGS switch on. Six consecutive samples above ZDSS_DB trigger sendAutoLock, and
     * any sample at or below it restarts the count. With ZDSS_DB 88, the readings 90, 91, 89, 92,
     * 95, 90 fire on the sixth.
     */
    private void autoLock(byte number) {
        if (!SPHandler.getZDGS_NO_OFF()) return;
        if (number > Constant.ZDSS_DB) {
            if (highRssi > 6) highRssi = 0;
            mRssiArray[highRssi] = number;
            highRssi++;
            if (highRssi == 6) {
                sendAutoLock(number);
                highRssi = 0;
            }
        } else {
            highRssi = 0;
        }

        // Hysteresis: with ZDSS_DB 88, the flag re-arms only below 86, so readings that hover near
        // the threshold do not re-trigger.
        if (number < Constant.ZDSS_DB - 2) {
            mFirstLockFlag = true;
        }
    }

    /**
     * Acts once per arming, and sends the close-window order only when mAutoLockFlag is false.
     */
    public void sendAutoLock(int rssi) {
        if (mFirstLockFlag) {

            if (!mAutoLockFlag) {
                sendCloseWin2();
            }

            mFirstLockFlag = false;
        }
    }

    /**
     * With count 5, true only if the first five samples are all above ZDSS_DB. With count 6, true
     * if the last two are above it; otherwise false if all six are equal, else true only if the
     * last is at least each of the first five. Any other count or array size gives false.
     */
    private boolean checkIssi(int[] array, int count) {
        if (array == null) return false;
        if (array.length != RSSI_ARRAY_COUNT) return false;
        if (count != 6 && count != 5) return false;
        int rssi = Constant.ZDSS_DB;
        if (count == 5) {
            for (int i = 0; i < count; i++) {
                if (array[i] <= rssi) return false;
            }
            return true;
        } else {
            if (array[5] > rssi && array[4] > rssi) return true;

            boolean isSame = true;
            for (int i = 0; i < 5; i++) {
                if (array[i] != array[i + 1]) {
                    isSame = false;
                    break;
                }
            }

            if (isSame) return false;

            for (int i = 0; i < 5; i++) {
                if (array[i] > array[5]) return false;
            }

            return true;
        }
    }


    /**
     * The instance is usable only after init(Application) has been called on it.
     */
    public static BleHandler getInstance() {
        if (null == bleHandler) {
            bleHandler = new BleHandler();
        }

        return bleHandler;
    }

    private BleHandler() {
        mRssiArray = new int[RSSI_ARRAY_COUNT];
    }

    private SendOrderListener sendOrderListener;

    public void setSendOrderListener(SendOrderListener sendOrderListener) {
        this.sendOrderListener = sendOrderListener;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so init must run on a thread that has
     * one (usually the main thread); every delayed runnable runs there.
     */
    public void init(Application app) {
        this.app = app;
        handler = new Handler();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mBleManager = new BleManager(app);
        mQueue = new QueueHelper();

        if (is_open_shake_check) {//开启摇一摇监听器
            shakeListener = new ShakeListener(app);

            shakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
                @Override
                public void onShake() {
                    Log.d("ShakeListener", "onShake");
                    isShake = true;
                }

                @Override
                public void onStopShake() {
                    Log.d("ShakeListener", "onStopShake");
                    isShake = false;
                }
            });
        } else {
            isShake = true;
        }
    }

    public void registerReceiver() {

    }

    public void addBleHandlerListener(BleHandlerListener bleHandlerListener) {
        mybleHandlerListenerList.add(bleHandlerListener);
    }

    public void removeBleHandlerListener(BleHandlerListener bleHandlerListener) {
        mybleHandlerListenerList.remove(bleHandlerListener);
    }

    public enum BleConnectStatus {
        CONNECT_SUCCESS, CONNECT_DES
    }

    /**
     * Callbacks arrive on the thread that triggers them; writeDatas reports type 21 from its own
     * background thread.
     */
    public interface BleHandlerListener {
        void updateRssi(byte rssi);

        void updateAnswer(String msg);

        void updateStatus(BleConnectStatus isConnect);

        void updateOrderStatus(int type);
    }

    /**
     * Notified after an automatic unlock or lock order has been written.
     */
    public interface SendOrderListener {

        void autoUnLock();

        void autoLock();
    }

    /**
     * Listeners are called in registration order.
     */
    private void updateRssi(byte rssi) {//更新信号强度
        for (int i = 0; i < mybleHandlerListenerList.size(); i++) {
            mybleHandlerListenerList.get(i).updateRssi(rssi);
        }
    }

    private void updateOrderStatus(int orderType) {//更新指令状态
        for (int i = 0; i < mybleHandlerListenerList.size(); i++) {
            mybleHandlerListenerList.get(i).updateOrderStatus(orderType);
        }
    }

    private void updateStatus(BleConnectStatus isConnect) {//更新连接状态
        for (int i = 0; i < mybleHandlerListenerList.size(); i++) {
            mybleHandlerListenerList.get(i).updateStatus(isConnect);
        }
    }

    private void updateAnswer(String msg) {
        for (int i = 0; i < mybleHandlerListenerList.size(); i++) {
            mybleHandlerListenerList.get(i).updateAnswer(msg);
        }
    }

    /**
     * Only sets the id and posts the scan; the runnable then calls startScan(id), which clears
     * isStop and the match flag.
     */
    public void startScan(String device_id, long timer) {
        this.device_id = device_id;
        handler.postDelayed(scanRunnable, timer);
    }

    public void startScan(String device_id) {
        isStop = false;
        this.device_id = device_id;
        is_scan_success = false;
        // With Bluetooth off, no scan starts, and because no search callback fires, no rescan is
        // scheduled either.
        if (mBleManager.isBluetoothOpened()) {
            mBleManager.scan(searchResponse);
        }
    }

    /**
     * The MAC without colons, lowercased, is doubled and given a fixed suffix: "AA:BB:CC:DD:EE:FF"
     * yields "aabbccddeeff" twice plus "ffffffff", 32 characters in all.
     */
    private void macToSeed() {
        if (isMacToSeed) {
            CommInfo.setBlueTooth_type(2);
            String macAddress = device_mac.replace(":", "").toLowerCase();
            String seed = macAddress + macAddress + "ffffffff";
            Log.d("seed", seed);
            CommInfo.setSeed(seed);
        }
    }

    /**
     * Leaves isStop true, so scans and reconnects stay blocked until startScan(id) runs again.
     * destroys() also clears isStop and the static connected flag.
     */
    public void destroy() {
        stop();
        unlockNumber = 0;
    }

    public void destroys() {
        stop();
        unlockNumber = 0;
        isStop = false;
        is_connect_success = false;
    }

    public void stop() {//关闭蓝牙
        // isStop is set first so that callbacks fired by stopScan or disconnect do not reschedule
        // anything. Passing null to removeCallbacksAndMessages drops every pending runnable,
        // including a delayed createBond.
        isStop = true;
        mBleManager.stopScan();
        disconnect();
        handler.removeCallbacksAndMessages(null);
        updateStatus(BleConnectStatus.CONNECT_DES);
    }


    public void connect(int timer) {
        handler.postDelayed(connectRunnable, timer);
    }

    public void connect(final String mac) {
        // After stop() this returns without doing anything, including when called from a delayed
        // connectRunnable.
        if (isStop) return;
        Log.i(TAG, "connect: " + device_id);
        if ("tuudss".equals(ow)) {
            num++;
        }
        // The status listener is registered before connecting so that a drop during setup is still
        // seen.
        mBleManager.registerConnectStatusListener(mac, mBleCallback);
        is_connect_success = false;
        mBleManager.connect(mac, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                Log.d(TAG, "connect code : " + code);
                if (code == 0) {
                    List<BleGattService> services = data.getServices();
                    UUID receiveUUID = null;
                    if (services != null && services.size() > 0) {
                        for (int i = 0; i < services.size(); i++) {
                            UUID uuid = services.get(i).getUUID();

                            // A service whose UUID contains FF51 is taken as the notify
                            // characteristic, and the last match wins. It is paired with the fixed
                            // FF50 service UUID, and READ_UUID is used when nothing matches.
                            if (uuid.toString().toUpperCase().contains("FF51")) {
                                receiveUUID = uuid;
                            }
                        }
                    }

                    // Subscribes only once per connect cycle, even if the response arrives more
                    // than once.
                    if (!is_connect_success) {
                        is_connect_success = true;

                        if (receiveUUID == null) {
                            receiveUUID = UUID.fromString(READ_UUID);
                        }

                        mBleManager.notify(mac, UUID.fromString(SERVICE_UUID), receiveUUID, notifyResponse);
                    }
                } else {
                    is_connect_success = false;
                    updateStatus(BleConnectStatus.CONNECT_DES);
                }
            }
        });
    }

    private void createBond() {
        if (mDevice != null) {
            try {
                // createBond is looked up by reflection and called on the stored device; any
                // failure is only printed.
                Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
                createBondMethod.invoke(mDevice);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void disconnect() {
        // Does nothing when SDK_INT is above 40. Unsubscribing uses WRITE_UUID, which equals
        // READ_UUID.
        if (Build.VERSION.SDK_INT <= 40) {
            mBleManager.unnotify(device_mac, UUID.fromString(SERVICE_UUID), UUID.fromString(WRITE_UUID),
                    new BleUnnotifyResponse() {
                        @Override
                        public void onResponse(int code) {

                        }
                    });

            mBleManager.disconnect(device_mac);
        }
    }

    public void sendUnlock() {//开锁
        // Each send sets orderType before writing so that the device's 0xA0 reply is credited to
        // it; the two unlock variants both use type 3.
        orderType = 3;
        writeData(OrderHandler.getOrder(OrderHandler.order_id_3, (byte) 0));
    }

    public void sendUnlock_st() {//开锁
        orderType = 3;
        writeData(OrderHandler.getOrder(OrderHandler.order_id_29, (byte) 0));
    }

    public void sendStart() {
        orderType = 6;
        writeData(OrderHandler.getOrder(OrderHandler.order_id_25, (byte) 1));
    }

    public void sendStop() {
        orderType = 9;
        // Uses the same order id as sendStart but builds the frame with getOrder3 and payload 0.
        writeData(OrderHandler.getOrder3(OrderHandler.order_id_25, (byte) 0));
    }

    public void sendAutoUnlock() {//自动开锁
        orderType = 8;
        writeData(OrderHandler.getOrder(OrderHandler.order_id_3, (byte) 0));
    }

    /**
     * The learning and refresh sends leave orderType unchanged, so their acknowledgement is
     * reported under the previous type.
     */
    public void sendKeyLearning() {//钥匙学习
        writeData(OrderHandler.getOrder(OrderHandler.order_id_7, (byte) 0));
    }

    public void sendNfcLearning() {//Nfc学习
        writeData(OrderHandler.getOrder(OrderHandler.order_id_8, (byte) 0));
    }

    public void sendRefresh() {//触发更新
        writeData(OrderHandler.getOrder(OrderHandler.order_id_18, (byte) 0));
    }

    /**
     * The _n methods build a frame and return it as hex without writing it to the device.
     */
    public String sendRefresh_n() {//触发更新
        return ByteUtil.U8ArrayToHexString(OrderHandler.getOrder(OrderHandler.order_id_18, (byte) 0));
    }

    public void sendLock() {//闭锁
        orderType = 2;
        writeData(OrderHandler.getOrder(OrderHandler.order_id_2, (byte) 0));
    }

    public void sendZDKS(byte b) {//自动开锁
        orderType = -1;
        writeData(OrderHandler.getOrder3(OrderHandler.order_id_20, b));
    }

    public String sendZDKS_n(byte b) {//自动开锁
        return ByteUtil.U8ArrayToHexString(OrderHandler.getOrder(OrderHandler.order_id_20, b));
    }

    public void sendZDSS(byte b) {//自动闭锁
        orderType = -1;
        writeData(OrderHandler.getOrder3(OrderHandler.order_id_21, b));
    }

    public String sendZDSS_n(byte b) {//自动闭锁
        return ByteUtil.U8ArrayToHexString(OrderHandler.getOrder(OrderHandler.order_id_21, b));
    }

    public void sendOpenWinNum(byte b) {
        orderType = -1;
        writeData(OrderHandler.getOrder3(OrderHandler.order_id_23, b));
    }

    public String sendOpenWinNum_n(byte b) {
        return ByteUtil.U8ArrayToHexString(OrderHandler.getOrder3(OrderHandler.order_id_23, b));
    }

    public void sendSensitivity(byte number) {
        orderType = -1;
        // A zero sensitivity frame is built with getOrder3, any other value with getOrder.
        if (number == 0) {
            writeData(OrderHandler.getOrder3(OrderHandler.order_id_31, number));
        } else {
            writeData(OrderHandler.getOrder(OrderHandler.order_id_31, number));
        }
    }

    public String sendSensitivity_n(byte number) {
        if (number == 0) {
            return ByteUtil.U8ArrayToHexString(OrderHandler.getOrder3(OrderHandler.order_id_31, number));
        }
        return ByteUtil.U8ArrayToHexString(OrderHandler.getOrder(OrderHandler.order_id_31, number));
    }

    public void sendLogin(byte b) {//登入
        orderType = -1;
        writeData(OrderHandler.getOrder(OrderHandler.order_id_20, b));
    }

    public void sendOpenTrunk() {//开后备箱
        // The saved action index picks both the order id and its time, sent as time×10 cast to a
        // byte: 3 becomes 30, while 26 would give 260 and wrap to 4.
        orderType = 5;
        int index = OrderHandler.get_open_box_action();
        writeData(OrderHandler.getOrder(OrderHandler.open_box_action_list[index], (byte) (OrderHandler.open_box_action_time_list[index] * 10)));
    }

    public void sendFindCar() {//寻车
        orderType = 4;
        int index = OrderHandler.get_find_car_action();
        writeData(OrderHandler.getOrder(OrderHandler.find_car_action_list[index], (byte) (OrderHandler.find_car_action_time_list[index] * 10)));
    }

    public void sendStartCar() {
        writeData(Command.OBD_START_CAR);
    }


    public void sendStopCar() {
        writeData(Command.OBD_STOP_CAR);
    }

    public void sendOpenWin() {//开窗
        orderType = 1;
        int index = OrderHandler.get_open_win_action();
        writeData(OrderHandler.getOrder(OrderHandler.open_win_action_list[index], (byte) (OrderHandler.open_win_action_time_list[index] * 10)));
    }

    public String sendLogin() {//登入
        orderType = 31;
        // The stored phone number, prefixed with seven zeros, is parsed as hex. An 11-digit number
        // gives 18 hex digits, that is 9 bytes.
        byte[] bytes1 = ByteUtil.hexStringToArray("0000000" + SPHandler.sSharedPreference.getString("KEY_USER_PHONE_1", ""));
        byte[] order = OrderHandler.getOrder2(OrderHandler.order_id_1, bytes1);//登入
        writeData(order);
        return ByteUtil.U8ArrayToHexString(order);
    }

    public void sendCloseWin() {//关窗
        orderType = 0;
        int index = OrderHandler.get_close_win_action();
        writeData(OrderHandler.getOrder(OrderHandler.close_win_action_list[index], (byte) (OrderHandler.close_win_action_time_list[index] * 10)));
    }

    public void sendCloseWin2() {//关窗
        // Same frame as sendCloseWin, but type 2, so its acknowledgement sets mAutoLockFlag.
        orderType = 2;
        int index = OrderHandler.get_close_win_action();
        writeData(OrderHandler.getOrder(OrderHandler.close_win_action_list[index], (byte) (OrderHandler.close_win_action_time_list[index] * 10)));
    }

    /**
     * sendOrder and sendData both uppercase the hex and write it once to the FF51 characteristic.
     */
    public void sendOrder(String order) {//发送HEX码
        writeData(ByteUtil.hexStringToArray(order.toUpperCase()));
    }

    public void sendData(String order) {//发送HEX码
        byte[] data = ByteUtil.hexStringToArray(order.toUpperCase());
        mBleManager.write(device_mac, UUID.fromString(SERVICE_UUID), UUID.fromString(WRITE_UUID),
                data, mWriteResponse);
    }

    public void sendReplyOrder() {//发送回复指令
        // Writes Command.REPLY_ORDER only while enabled, and marks is_replyOrder.
        if (isSendReplyOrder) {
            is_replyOrder = true;
            mBleManager.write(device_mac, UUID.fromString(SERVICE_UUID), UUID.fromString(WRITE_UUID),
                    Command.REPLY_ORDER, new BleWriteResponse() {
                        @Override
                        public void onResponse(int code) {
                            Log.d("BleWriteResponse", "code = " + code);
                        }
                    });
        }
    }

    /**
     * mQueue is filled elsewhere; writeDataRunnable drains it.
     */
    private QueueHelper mQueue;
    private boolean mAutoLockFlag = true;//false:手动 true:自动

    /**
     * Skipped in isNET mode. Each call also sets ZDSS_DB to 88. An earlier reading below
     * AUTO_LOCK_V arms it; the next reading above 88 with ZDGS on closes the window, tells
     * sendOrderListener and disarms until the next low reading.
     */
    private void autoLock2(byte rssi) {

        if (SPHandler.sSharedPreference.getBoolean("isNET", false)) return;

        if (rssi < Constant.AUTO_LOCK_V) {
            thresholdValue = true;
        }

        Constant.ZDSS_DB = 88;

        if (thresholdValue) {
            if (rssi > Constant.ZDSS_DB && SPHandler.getZDGS_NO_OFF()) {
                thresholdValue = false;
                sendCloseWin2();
                if (sendOrderListener != null) sendOrderListener.autoLock();
                isAutoLock = true;
            }
        }

        frontRssi = rssi;
    }

    /**
     * Skipped in isNET mode; ZDKS_DB is set to 75 each call. Readings 80 then 70 send one unlock
     * at 70 if ZDKS is on; a later 60 does nothing until a reading above 88 resets the counter.
     * The counter advances even when ZDKS is off.
     */
    private void autoToUnLock3(byte rssi) {

        if (SPHandler.sSharedPreference.getBoolean("isNET", false)) return;

        if (rssi < 0) {
            return;
        } else if (rssi > 88) {
            unlockNumber = 0;
        }

        Constant.ZDKS_DB = 75;
        if (rssi < Constant.ZDKS_DB && unlockNumber < 1) {
            unlockNumber++;

            if (unlockNumber == 1) {
                if (SPHandler.sSharedPreference.getBoolean(SPHandler.ZDKS_NO_OFF, false)) {

                    sendUnlock();
                    if (sendOrderListener != null) sendOrderListener.autoUnLock();
                }
            }
        }
    }

    /**
     * Cleared by writeDatas, set again by an 0xA0 reply or when the retry limit is reached.
     */
    private boolean is_send_order = true;
    private int auto_is_send_num = 0;

    /**
     * A single write to device_mac with no queue and no retry.
     */
    private void writeData(final byte[] data) {
        mBleManager.write(device_mac, UUID.fromString(SERVICE_UUID), UUID.fromString(WRITE_UUID),
                data, mWriteResponse);
    }

    private int auto_unlock_dx = 0;
    private boolean is_sendUnlock = false;
    private int auto_is_sendUnlock_num = 0;
    private long send_order_time = 0;
    private boolean is_notify_succeed = false;

    /**
     * A background thread rewrites the frame every intervalTime until an acknowledgement arrives
     * or autoSendNum writes have been made. With the defaults, writes go out at 0, 2 and 4 s, then
     * type 21 is reported without a further sleep.
     */
    private void writeDatas(final byte[] data) {
        is_send_order = false;
        auto_is_send_num = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!is_send_order) {
                    Log.d("tttttttttttttttttttt", "yyyyyyyyyyyyyyyyyyy");
                    mBleManager.write(device_mac, UUID.fromString(SERVICE_UUID), UUID.fromString(WRITE_UUID),
                            data, mWriteResponse);
                    auto_is_send_num++;

                    if (auto_is_send_num >= autoSendNum) {
                        is_send_order = true;
                        updateOrderStatus(21);
                        break;
                    }

                    try {
                        Thread.sleep(intervalTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Writes at most one queued frame every 300 ms and reposts itself even when the queue is
     * empty, until stop() removes it.
     */
    private Runnable writeDataRunnable = new Runnable() {
        @Override
        public void run() {
            if (mQueue != null && mQueue.size() > 0) {
                byte[] data = mQueue.removeFirst();
                mBleManager.write(device_mac, UUID.fromString(SERVICE_UUID), UUID.fromString(WRITE_UUID),
                        data, mWriteResponse);
            }
            handler.postDelayed(writeDataRunnable, 300);
        }
    };

    /**
     * 自动解锁
     */

    private void autoToUnLock1(byte rssi) {

        // Within 6 s of the last unlock acknowledgement, a call only consumes is_notify_succeed
        // and restarts the timer.
        if (is_notify_succeed && new Date().getTime() - send_order_time < 6000) {
            auto_unlock_dx = 0;
            is_notify_succeed = false;
            send_order_time = new Date().getTime();
            return;
        }

        if (!isShake) return;

        if (!is_notify_succeed) return;

        // Readings above the threshold do not reset auto_unlock_dx, so the third below-threshold
        // reading triggers, even if they are not consecutive.
        if (rssi < Constant.ZDKS_DB) {
            auto_unlock_dx++;
            if (auto_unlock_dx <= 2) {
                return;
            } else {
                auto_unlock_dx = 0;
                is_notify_succeed = false;
            }
        } else {
            return;
        }

        if (SPHandler.sSharedPreference.getBoolean(SPHandler.ZDKS_NO_OFF, false)) {

            is_sendUnlock = false;
            auto_is_sendUnlock_num = 0;
            // Sends up to three unlocks 2 s apart; an acknowledgement sets is_sendUnlock and ends
            // the loop early.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!is_sendUnlock) {
                        sendUnlock();
                        auto_is_sendUnlock_num++;

                        if (auto_is_sendUnlock_num >= 3) {
                            is_sendUnlock = true;
                            break;
                        }

                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }


    /**
     * Same as autoToUnLock1, except that it triggers on the second below-threshold reading and
     * sends type 8 through sendAutoUnlock.
     */
    private void autoToUnLock(byte rssi) {

        if (is_notify_succeed && new Date().getTime() - send_order_time < 6000) {
            auto_unlock_dx = 0;
            is_notify_succeed = false;
            send_order_time = new Date().getTime();
            return;
        }

        if (!isShake) return;

        if (!is_notify_succeed) return;

        if (rssi < Constant.ZDKS_DB) {
            auto_unlock_dx++;
            if (auto_unlock_dx <= 1) {
                return;
            } else {
                auto_unlock_dx = 0;
                is_notify_succeed = false;
            }
        } else {
            return;
        }

        if (SPHandler.sSharedPreference.getBoolean(SPHandler.ZDKS_NO_OFF, false)) {

            is_sendUnlock = false;
            auto_is_sendUnlock_num = 0;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!is_sendUnlock) {
                        sendAutoUnlock();
                        auto_is_sendUnlock_num++;

                        if (auto_is_sendUnlock_num >= 3) {
                            is_sendUnlock = true;
                            break;
                        }

                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Turns the MAC-to-seed derivation in macToSeed on or off.
     */
    public void isMacToSeed(boolean B) {
        isMacToSeed = B;
    }

    /**
     * When false, sendReplyOrder writes nothing.
     */
    public void isSendReplyOrder(boolean B) {
        isSendReplyOrder = B;
    }

    public boolean IsConnectSuccess() {
        return is_connect_success;
    }

    public String getDeviceId() {
        return device_id;
    }


    /**
     * Sets the retry limit used by writeDatas.
     */
    public void setAutoSendNum(int autoSendNum) {
        this.autoSendNum = autoSendNum;
    }


    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }


    public String getDevice_mac() {
        return device_mac;
    }


    public void setTya(boolean isTya) {
        this.isTya = isTya;
    }

}
