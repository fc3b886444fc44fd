package com.clj.ble.lib.model;

// Stands in for com.clj.ble.lib's GATT profile (library not served by any registry): the services found on connect.

import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;

public class BleGattProfile {

    private List<BleGattService> services = new ArrayList<BleGattService>();

    public BleGattProfile(List<BluetoothGattService> gattServices) {
        for (BluetoothGattService service : gattServices) {
            services.add(new BleGattService(service.getUuid()));
        }
    }

    public List<BleGattService> getServices() {
        return services;
    }
}
