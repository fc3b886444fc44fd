package com.clj.ble.lib.connect.response;

// Stands in for com.clj.ble.lib (not served by any registry): notify-on result (code 0 = on) and the values
// the device notifies afterwards.

import java.util.UUID;

public interface BleNotifyResponse {

    void onNotify(UUID service, UUID character, byte[] value);

    void onResponse(int code);
}
