package com.clj.ble.lib.connect.options;

// Stands in for com.clj.ble.lib's connect options (library not served by any registry). The app always passes
// null, so the client's defaults apply.

public class BleConnectOptions {
}
