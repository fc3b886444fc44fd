package com.clj.ble.lib.connect.response;

// Stands in for com.clj.ble.lib (not served by any registry): notify-off result: code 0 = done.

public interface BleUnnotifyResponse {

    void onResponse(int code);
}
