package com.clj.ble.lib.receiver.listener;

// Stands in for com.clj.ble.lib (not served by any registry): told when a device's bond state changes.

public interface BluetoothBondListener {

    void onBondStateChanged(String mac, int bondState);
}
