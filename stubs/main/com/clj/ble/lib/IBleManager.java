/*
 * Device calls take a MAC string and report through the response passed in; scan and bond-listener
 * calls are not tied to a device.
 */
package com.clj.ble.lib;

// Stands in for the BLE library com.clj.ble.lib (not served by any registry): the operations BleManager forwards.

import com.clj.ble.lib.connect.listener.BleCallback;
import com.clj.ble.lib.connect.options.BleConnectOptions;
import com.clj.ble.lib.connect.response.BleConnectResponse;
import com.clj.ble.lib.connect.response.BleNotifyResponse;
import com.clj.ble.lib.connect.response.BleUnnotifyResponse;
import com.clj.ble.lib.connect.response.BleWriteResponse;
import com.clj.ble.lib.receiver.listener.BluetoothBondListener;
import com.clj.ble.lib.search.response.SearchResponse;

import java.util.UUID;

public interface IBleManager {

    void connect(String mac, BleConnectOptions options, BleConnectResponse result);

    void disconnect(String mac);

    void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse result);

    void notify(String mac, UUID service, UUID character, BleNotifyResponse result);

    void unnotify(String mac, UUID service, UUID character, BleUnnotifyResponse result);

    void scan(SearchResponse response);

    void stopScan();

    void registerConnectStatusListener(String mac, BleCallback callback);

    void unregisterConnectStatusListener(String mac, BleCallback callback);

    void registerBluetoothBondListener(BluetoothBondListener listener);

    void unregisterBluetoothBondListener(BluetoothBondListener listener);
}
