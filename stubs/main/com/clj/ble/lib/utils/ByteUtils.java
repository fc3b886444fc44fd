package com.clj.ble.lib.utils;

// Stands in for com.clj.ble.lib (not served by any registry): bytes as hex for the log; null gives "".

public class ByteUtils {

    public static String byteToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                sb.append(String.format("%02X", b));
            }
        }
        return sb.toString();
    }
}
