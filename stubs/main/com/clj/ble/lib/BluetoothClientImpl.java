package com.clj.ble.lib;

// Stands in for the BLE client of com.clj.ble.lib (library not served by any registry), on android.bluetooth:
// scan (stopped after SCAN_TIME), connect with service discovery, one GATT operation at a time per device, write,
// notify on/off through the 0x2902 descriptor with the notified values handed on, link state listeners (0x10
// connected, 0x20 disconnected), disconnect. Its work and its results run on the main thread (BluetoothContext).
// Result codes: 0 success, -1 failure.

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
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.clj.ble.lib.connect.listener.BleCallback;
import com.clj.ble.lib.connect.options.BleConnectOptions;
import com.clj.ble.lib.connect.response.BleConnectResponse;
import com.clj.ble.lib.connect.response.BleNotifyResponse;
import com.clj.ble.lib.connect.response.BleUnnotifyResponse;
import com.clj.ble.lib.connect.response.BleWriteResponse;
import com.clj.ble.lib.model.BleGattProfile;
import com.clj.ble.lib.receiver.listener.BluetoothBondListener;
import com.clj.ble.lib.search.SearchResult;
import com.clj.ble.lib.search.response.SearchResponse;
import com.clj.ble.lib.utils.BluetoothUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@SuppressWarnings("deprecation")
public class BluetoothClientImpl implements IBleManager {

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long SCAN_TIME = 10000;
    private static final long CONNECT_TIMEOUT = 10000;
    private static final int CODE_SUCCESS = 0;
    private static final int CODE_FAIL = -1;
    private static final int STATUS_CONNECTED = 0x10;
    private static final int STATUS_DISCONNECTED = 0x20;

    private static BluetoothClientImpl sInstance;

    private final Context mContext;
    private final Map<String, Link> mLinks = new HashMap<String, Link>();
    private final Map<String, List<BleCallback>> mStatusListeners = new HashMap<String, List<BleCallback>>();
    private final List<BluetoothBondListener> mBondListeners = new ArrayList<BluetoothBondListener>();

    private BluetoothLeScanner mScanner;
    private SearchResponse mSearchResponse;
    private int mSearchNumber;

    public static IBleManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // one client per application
        if (sInstance == null || sInstance.mContext != app) {
            BluetoothContext.set(app);
            sInstance = new BluetoothClientImpl(app);
        }
        return sInstance;
    }

    private BluetoothClientImpl(Context context) {
        mContext = context;
    }

    // ---------------------------------------------------------------- scan

    @Override
    public void scan(final SearchResponse response) {
        BluetoothContext.post(new Runnable() {
            @Override
            public void run() {
                startSearch(response);
            }
        });
    }

    @Override
    public void stopScan() {
        BluetoothContext.post(new Runnable() {
            @Override
            public void run() {
                endSearch(true);
            }
        });
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            BluetoothContext.post(new Runnable() {
                @Override
                public void run() {
                    if (mSearchResponse != null) {
                        mSearchResponse.onDeviceFounded(new SearchResult(result.getDevice(), nameOf(result)));
                    }
                }
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            BluetoothContext.post(new Runnable() {
                @Override
                public void run() {
                    endSearch(false);
                }
            });
        }
    };

    private void startSearch(SearchResponse response) {
        endSearch(true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            response.onSearchCanceled();
            return;
        }
        mScanner = scanner;
        mSearchResponse = response;
        final int number = ++mSearchNumber;
        response.onSearchStarted();
        scanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(),
                mScanCallback);
        BluetoothContext.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (number == mSearchNumber) {
                    endSearch(false);
                }
            }
        }, SCAN_TIME);
    }

    // canceled: ended by the caller or by a new scan, not by the end of the scan time
    private void endSearch(boolean canceled) {
        if (mSearchResponse == null) {
            return;
        }
        SearchResponse response = mSearchResponse;
        mSearchResponse = null;
        mSearchNumber++;
        // the scanner refuses any call while the adapter is off
        if (BluetoothUtils.isBluetoothEnabled()) {
            mScanner.stopScan(mScanCallback);
        }
        if (canceled) {
            response.onSearchCanceled();
        } else {
            response.onSearchStopped();
        }
    }

    private static String nameOf(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        if (record != null && record.getDeviceName() != null) {
            return record.getDeviceName();
        }
        return result.getDevice().getName();
    }

    // ---------------------------------------------------------------- connection

    @Override
    public void connect(final String mac, BleConnectOptions options, final BleConnectResponse result) {
        BluetoothContext.post(new Runnable() {
            @Override
            public void run() {
                openLink(mac, result);
            }
        });
    }

    private void openLink(String mac, BleConnectResponse result) {
        Link link = mLinks.get(mac);
        if (link != null) {
            if (link.profile != null) {
                result.onResponse(CODE_SUCCESS, link.profile);
            } else {
                link.connectResults.add(result);
            }
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            result.onResponse(CODE_FAIL, null);
            return;
        }
        link = new Link(mac);
        link.connectResults.add(result);
        mLinks.put(mac, link);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            link.gatt = device.connectGatt(mContext, false, link, BluetoothDevice.TRANSPORT_LE);
        } else {
            link.gatt = device.connectGatt(mContext, false, link);
        }
        if (link.gatt == null) {
            link.close();
            return;
        }
        BluetoothContext.postDelayed(link.timeout, CONNECT_TIMEOUT);
    }

    @Override
    public void disconnect(final String mac) {
        BluetoothContext.post(new Runnable() {
            @Override
            public void run() {
                Link link = mLinks.get(mac);
                if (link != null) {
                    link.close();
                }
            }
        });
    }

    @Override
    public void registerConnectStatusListener(String mac, BleCallback callback) {
        List<BleCallback> listeners = mStatusListeners.get(mac);
        if (listeners == null) {
            listeners = new ArrayList<BleCallback>();
            mStatusListeners.put(mac, listeners);
        }
        if (!listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    @Override
    public void unregisterConnectStatusListener(String mac, BleCallback callback) {
        List<BleCallback> listeners = mStatusListeners.get(mac);
        if (listeners != null) {
            listeners.remove(callback);
        }
    }

    private void fireStatus(String mac, int status) {
        List<BleCallback> listeners = mStatusListeners.get(mac);
        if (listeners == null) {
            return;
        }
        for (BleCallback listener : new ArrayList<BleCallback>(listeners)) {
            listener.onConnectStatusChanged(mac, status);
        }
    }

    // ---------------------------------------------------------------- GATT operations

    @Override
    public void write(final String mac, final UUID service, final UUID character, final byte[] value,
                      final BleWriteResponse result) {
        BluetoothContext.post(new Runnable() {
            @Override
            public void run() {
                final Link link = mLinks.get(mac);
                final BluetoothGattCharacteristic c = link == null ? null : link.characteristic(service, character);
                if (c == null || value == null) {
                    result.onResponse(CODE_FAIL);
                    return;
                }
                link.add(new Op() {
                    @Override
                    boolean start() {
                        c.setValue(value);
                        c.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                        return link.gatt.writeCharacteristic(c);
                    }

                    @Override
                    void done(int code) {
                        result.onResponse(code);
                    }
                });
            }
        });
    }

    @Override
    public void notify(String mac, UUID service, UUID character, BleNotifyResponse result) {
        setNotify(mac, service, character, true, result, null);
    }

    @Override
    public void unnotify(String mac, UUID service, UUID character, BleUnnotifyResponse result) {
        setNotify(mac, service, character, false, null, result);
    }

    private void setNotify(final String mac, final UUID service, final UUID character, final boolean enable,
                           final BleNotifyResponse onResult, final BleUnnotifyResponse offResult) {
        BluetoothContext.post(new Runnable() {
            @Override
            public void run() {
                final Link link = mLinks.get(mac);
                final BluetoothGattCharacteristic c = link == null ? null : link.characteristic(service, character);
                final BluetoothGattDescriptor d = c == null ? null : c.getDescriptor(CLIENT_CONFIG);
                if (d == null) {
                    respond(onResult, offResult, CODE_FAIL);
                    return;
                }
                link.add(new Op() {
                    @Override
                    boolean start() {
                        d.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        return link.gatt.setCharacteristicNotification(c, enable) && link.gatt.writeDescriptor(d);
                    }

                    @Override
                    void done(int code) {
                        String key = service + "/" + character;
                        if (!enable) {
                            link.notifies.remove(key);
                        } else if (code == CODE_SUCCESS) {
                            link.notifies.put(key, onResult);
                        }
                        respond(onResult, offResult, code);
                    }
                });
            }
        });
    }

    private static void respond(BleNotifyResponse onResult, BleUnnotifyResponse offResult, int code) {
        if (onResult != null) {
            onResult.onResponse(code);
        } else if (offResult != null) {
            offResult.onResponse(code);
        }
    }

    // ---------------------------------------------------------------- bonding

    private final BroadcastReceiver mBondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
            for (BluetoothBondListener listener : new ArrayList<BluetoothBondListener>(mBondListeners)) {
                listener.onBondStateChanged(device.getAddress(), state);
            }
        }
    };

    @Override
    public void registerBluetoothBondListener(BluetoothBondListener listener) {
        if (listener == null || mBondListeners.contains(listener)) {
            return;
        }
        if (mBondListeners.isEmpty()) {
            mContext.registerReceiver(mBondReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        }
        mBondListeners.add(listener);
    }

    @Override
    public void unregisterBluetoothBondListener(BluetoothBondListener listener) {
        if (mBondListeners.remove(listener) && mBondListeners.isEmpty()) {
            mContext.unregisterReceiver(mBondReceiver);
        }
    }

    // ---------------------------------------------------------------- one device

    private abstract static class Op {
        abstract boolean start();

        abstract void done(int code);
    }

    // The GATT callbacks come on a binder thread; each is handed to the main thread.
    private class Link extends BluetoothGattCallback {
        final String mac;
        BluetoothGatt gatt;
        BleGattProfile profile;
        boolean closed;
        final List<BleConnectResponse> connectResults = new ArrayList<BleConnectResponse>();
        final Map<String, BleNotifyResponse> notifies = new HashMap<String, BleNotifyResponse>();
        final LinkedList<Op> ops = new LinkedList<Op>();
        Op current;

        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (profile == null) {
                    close();
                }
            }
        };

        Link(String mac) {
            this.mac = mac;
        }

        BluetoothGattCharacteristic characteristic(UUID service, UUID character) {
            if (profile == null || closed) {
                return null;
            }
            BluetoothGattService s = gatt.getService(service);
            return s == null ? null : s.getCharacteristic(character);
        }

        void add(Op op) {
            ops.add(op);
            next();
        }

        void next() {
            if (current != null || ops.isEmpty()) {
                return;
            }
            current = ops.removeFirst();
            if (!current.start()) {
                finish(BluetoothGatt.GATT_FAILURE);
            }
        }

        void finish(int status) {
            if (current == null) {
                return;
            }
            Op op = current;
            current = null;
            op.done(status == BluetoothGatt.GATT_SUCCESS ? CODE_SUCCESS : CODE_FAIL);
            next();
        }

        void close() {
            if (closed) {
                return;
            }
            closed = true;
            if (mLinks.get(mac) == this) {
                mLinks.remove(mac);
            }
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
            if (current != null) {
                ops.addFirst(current);
                current = null;
            }
            while (!ops.isEmpty()) {
                ops.removeFirst().done(CODE_FAIL);
            }
            for (BleConnectResponse result : connectResults) {
                result.onResponse(CODE_FAIL, null);
            }
            connectResults.clear();
            notifies.clear();
            fireStatus(mac, STATUS_DISCONNECTED);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, final int status, final int newState) {
            BluetoothContext.post(new Runnable() {
                @Override
                public void run() {
                    if (closed) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                        if (profile == null && !gatt.discoverServices()) {
                            close();
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                        close();
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, final int status) {
            BluetoothContext.post(new Runnable() {
                @Override
                public void run() {
                    if (closed || profile != null) {
                        return;
                    }
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        close();
                        return;
                    }
                    profile = new BleGattProfile(gatt.getServices());
                    fireStatus(mac, STATUS_CONNECTED);
                    for (BleConnectResponse result : new ArrayList<BleConnectResponse>(connectResults)) {
                        result.onResponse(CODE_SUCCESS, profile);
                    }
                    connectResults.clear();
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, final int status) {
            finishLater(status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, final int status) {
            finishLater(status);
        }

        private void finishLater(final int status) {
            BluetoothContext.post(new Runnable() {
                @Override
                public void run() {
                    if (!closed) {
                        finish(status);
                    }
                }
            });
        }

        // Android 13 and later
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            deliver(c, value.clone());
        }

        // before Android 13
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            deliver(c, c.getValue().clone());
        }

        private void deliver(BluetoothGattCharacteristic c, final byte[] value) {
            final UUID service = c.getService().getUuid();
            final UUID character = c.getUuid();
            BluetoothContext.post(new Runnable() {
                @Override
                public void run() {
                    BleNotifyResponse result = notifies.get(service + "/" + character);
                    if (!closed && result != null) {
                        result.onNotify(service, character, value);
                    }
                }
            });
        }
    }
}
