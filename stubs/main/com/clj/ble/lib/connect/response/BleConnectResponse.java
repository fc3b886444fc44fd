package com.clj.ble.lib.connect.response;

// Stands in for com.clj.ble.lib (not served by any registry): connect result: code 0 = connected with the services found.

import com.clj.ble.lib.model.BleGattProfile;

public interface BleConnectResponse {

    void onResponse(int code, BleGattProfile data);
}
