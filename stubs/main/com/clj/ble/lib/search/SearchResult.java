package com.clj.ble.lib.search;

// Stands in for com.clj.ble.lib (not served by any registry): a device seen by a scan, with its advertised name.

import android.bluetooth.BluetoothDevice;

public class SearchResult {

    public BluetoothDevice device;
    private String name;

    public SearchResult(BluetoothDevice device, String name) {
        this.device = device;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return device.getAddress();
    }
}
