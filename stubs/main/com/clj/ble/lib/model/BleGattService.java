package com.clj.ble.lib.model;

// Stands in for com.clj.ble.lib (not served by any registry): one GATT service of a connected device.

import java.util.UUID;

public class BleGattService {

    private UUID uuid;

    public BleGattService(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }
}
