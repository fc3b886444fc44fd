package com.clj.ble.lib.connect.response;

// Stands in for com.clj.ble.lib (not served by any registry): write result: code 0 = written.

public interface BleWriteResponse {

    void onResponse(int code);
}
