/*
 * A single shared instance keeps at most one scan, with results de-duplicated by MAC, and one
 * Connection per MAC in a map. Each Connection is its device's GATT callback: GATT events are
 * posted to the main handler, a closed connection ignores them, and a device counts as connected
 * only once its services are discovered, so notify and write fail before that. Notify and write
 * each keep one pending callback per device, settled by the GATT result or by a timeout of
 * mOperateTimeout that acts only while its own callback is still pending. connect hands
 * connectGatt the Application set by init.
 */
package com.clj.fastble;

// Stands in for FastBle's BleManager (com.clj.fastble, not served by any registry), on android.bluetooth: a scan by
// the name rule, connections by MAC with service discovery, notify through the 0x2902 descriptor, write (one
// packet, no splitting); every callback on the main thread. Only handle/FastBleHandler and ble/BleManager use it.

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@SuppressWarnings("deprecation")
public class BleManager {

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final BleManager sInstance = new BleManager();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Application mContext;
    private long mConnectOverTime = 10000;
    private int mOperateTimeout = 5000;
    private BleScanRuleConfig mScanRule = new BleScanRuleConfig.Builder().build();
    private BleScanCallback mScanCallback;
    private final List<BleDevice> mScanResults = new ArrayList<BleDevice>();
    private final Map<String, Connection> mConnections = new HashMap<String, Connection>();

    public static BleManager getInstance() {
        return sInstance;
    }

    public void init(Application app) {
        mContext = app;
    }

    public BleManager setConnectOverTime(long time) {
        mConnectOverTime = time;
        return this;
    }

    public BleManager setOperateTimeout(int time) {
        mOperateTimeout = time;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        mScanRule = config;
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    // ---------------------------------------------------------------- scan

    public void scan(BleScanCallback callback) {
        BluetoothLeScanner scanner = isBlueEnable() ? BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner() : null;
        if (scanner == null || mScanCallback != null) {
            callback.onScanStarted(false);
            return;
        }
        mScanCallback = callback;
        mScanResults.clear();
        callback.onScanStarted(true);
        scanner.startScan(mLeScanCallback);
        mHandler.postDelayed(mScanTimeout, mScanRule.getScanTimeOut());
    }

    public void cancelScan() {
        if (mScanCallback == null) {
            return;
        }
        BleScanCallback callback = mScanCallback;
        mScanCallback = null;
        mHandler.removeCallbacks(mScanTimeout);
        if (isBlueEnable()) {
            BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().stopScan(mLeScanCallback);
        }
        callback.onScanFinished(new ArrayList<BleDevice>(mScanResults));
    }

    private final Runnable mScanTimeout = new Runnable() {
        @Override
        public void run() {
            cancelScan();
        }
    };

    private final ScanCallback mLeScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String name = result.getScanRecord() != null && result.getScanRecord().getDeviceName() != null
                            ? result.getScanRecord().getDeviceName() : result.getDevice().getName();
                    if (mScanCallback == null || !mScanRule.matches(name)) {
                        return;
                    }
                    BleDevice device = new BleDevice(result.getDevice(), result.getRssi(), null, 0);
                    mScanCallback.onLeScan(device);
                    for (BleDevice found : mScanResults) {
                        if (found.getMac().equals(device.getMac())) {
                            return;
                        }
                    }
                    mScanResults.add(device);
                    mScanCallback.onScanning(device);
                }
            });
        }
    };

    // ---------------------------------------------------------------- connection

    public BluetoothGatt connect(String mac, BleGattCallback callback) {
        Connection old = mConnections.get(mac);
        if (old != null) {
            old.close();
        }
        // FastBle's connect first checks that Bluetooth is on, and otherwise reports onConnectFail
        // and returns null; this stub has no such check and goes straight to the default adapter.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        Connection connection = new Connection(new BleDevice(device, 0, null, 0), callback);
        mConnections.put(mac, connection);
        callback.onStartConnect();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connection.gatt = device.connectGatt(mContext, false, connection, BluetoothDevice.TRANSPORT_LE);
        } else {
            connection.gatt = device.connectGatt(mContext, false, connection);
        }
        mHandler.postDelayed(connection.timeout, mConnectOverTime);
        return connection.gatt;
    }

    public boolean isConnected(String mac) {
        Connection connection = mConnections.get(mac);
        return connection != null && connection.connected;
    }

    public void disconnect(BleDevice device) {
        Connection connection = mConnections.get(device.getMac());
        if (connection != null) {
            boolean connected = connection.connected;
            connection.close();
            if (connected) {
                connection.callback.onDisConnected(true, connection.device, connection.gatt, 0);
            }
        }
    }

    public void disconnectAllDevice() {
        for (Connection connection : new ArrayList<Connection>(mConnections.values())) {
            disconnect(connection.device);
        }
    }

    // ---------------------------------------------------------------- notify, write

    public void notify(BleDevice device, String serviceUuid, String notifyUuid, final BleNotifyCallback callback) {
        final Connection connection = mConnections.get(device.getMac());
        BluetoothGattCharacteristic c = connection == null ? null : connection.characteristic(serviceUuid, notifyUuid);
        BluetoothGattDescriptor d = c == null ? null : c.getDescriptor(CLIENT_CONFIG);
        if (d == null || !connection.gatt.setCharacteristicNotification(c, true)) {
            // FastBle reports failures through BleException subclasses such as OtherException and
            // TimeoutException that carry a code; every failure in this stub is a bare
            // BleException with only a description.
            callback.onNotifyFailure(new BleException("this characteristic not support notify!"));
            return;
        }
        connection.notifyCallbacks.put(c.getUuid(), callback);
        connection.pendingNotify = callback;
        d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!connection.gatt.writeDescriptor(d)) {
            connection.notifyDone(BluetoothGatt.GATT_FAILURE);
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (connection.pendingNotify == callback) {
                    connection.notifyDone(BluetoothGatt.GATT_FAILURE);
                }
            }
        }, mOperateTimeout);
    }

    public void write(BleDevice device, String serviceUuid, String writeUuid, byte[] data,
                      final BleWriteCallback callback) {
        final Connection connection = mConnections.get(device.getMac());
        BluetoothGattCharacteristic c = connection == null ? null : connection.characteristic(serviceUuid, writeUuid);
        if (c == null || data == null) {
            callback.onWriteFailure(new BleException("this characteristic not support write!"));
            return;
        }
        connection.pendingWrite = callback;
        connection.pendingData = data;
        c.setValue(data);
        if (!connection.gatt.writeCharacteristic(c)) {
            connection.writeDone(BluetoothGatt.GATT_FAILURE);
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (connection.pendingWrite == callback) {
                    connection.writeDone(BluetoothGatt.GATT_FAILURE);
                }
            }
        }, mOperateTimeout);
    }

    // ---------------------------------------------------------------- one device

    private class Connection extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        BluetoothGatt gatt;
        boolean connected;
        boolean closed;
        BleNotifyCallback pendingNotify;
        BleWriteCallback pendingWrite;
        byte[] pendingData;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<UUID, BleNotifyCallback>();

        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (!connected && !closed) {
                    fail(new BleException("Timeout Exception Occurred!"));
                }
            }
        };

        Connection(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        BluetoothGattCharacteristic characteristic(String serviceUuid, String characterUuid) {
            if (!connected) {
                return null;
            }
            BluetoothGattService s = gatt.getService(UUID.fromString(serviceUuid));
            return s == null ? null : s.getCharacteristic(UUID.fromString(characterUuid));
        }

        void close() {
            closed = true;
            connected = false;
            if (mConnections.get(device.getMac()) == this) {
                mConnections.remove(device.getMac());
            }
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
        }

        void fail(BleException exception) {
            close();
            callback.onConnectFail(device, exception);
        }

        void notifyDone(int status) {
            BleNotifyCallback notifyCallback = pendingNotify;
            pendingNotify = null;
            if (notifyCallback == null) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                notifyCallback.onNotifySuccess();
            } else {
                notifyCallbacks.values().remove(notifyCallback);
                notifyCallback.onNotifyFailure(new BleException("gatt writeDescriptor fail"));
            }
        }

        void writeDone(int status) {
            BleWriteCallback writeCallback = pendingWrite;
            pendingWrite = null;
            if (writeCallback == null) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // FastBle splits data longer than 20 bytes into packets and reports each as
                // current of total; here the whole array goes in one write and success is always
                // reported as 1 of 1.
                writeCallback.onWriteSuccess(1, 1, pendingData);
            } else {
                writeCallback.onWriteFailure(new BleException("gatt writeCharacteristic fail"));
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, final int status, final int newState) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (closed) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                        if (!gatt.discoverServices()) {
                            fail(new BleException("GATT discover services exception occurred!"));
                        }
                    } else if (connected) {
                        close();
                        callback.onDisConnected(false, device, gatt, status);
                    } else {
                        fail(new BleException("Gatt Exception Occurred! status " + status));
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (closed || connected) {
                        return;
                    }
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        fail(new BleException("GATT discover services exception occurred!"));
                        return;
                    }
                    connected = true;
                    callback.onConnectSuccess(device, gatt, status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDone(status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    writeDone(status);
                }
            });
        }

        // Android 13 and later
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            deliver(c.getUuid(), value.clone());
        }

        // before Android 13
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            deliver(c.getUuid(), c.getValue().clone());
        }

        private void deliver(final UUID character, final byte[] value) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    BleNotifyCallback notifyCallback = notifyCallbacks.get(character);
                    if (!closed && notifyCallback != null) {
                        notifyCallback.onCharacteristicChanged(value);
                    }
                }
            });
        }
    }
}
