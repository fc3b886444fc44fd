package com.clj.ble.lib.connect.listener;

// Stands in for com.clj.ble.lib (not served by any registry): link state of a device, 0x10 connected,
// 0x20 disconnected.

public interface BleCallback {

    void onConnectStatusChanged(String mac, int status);
}
