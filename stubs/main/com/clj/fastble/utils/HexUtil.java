package com.clj.fastble.utils;

// Stands in for FastBle (com.clj.fastble, not served by any registry): bytes as lower-case hex.

public class HexUtil {

    public static String encodeHexStr(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
