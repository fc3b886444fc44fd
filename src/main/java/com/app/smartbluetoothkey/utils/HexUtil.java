/*
 * Hex encoding is delegated entirely to ByteUtil.U8ArrayToHexString.
 */
package com.app.smartbluetoothkey.utils;

/**
 * 字节数组转十六进制字符串（每字节两位，大写）
 */
public class HexUtil {

    public static String encodeHexStr(byte[] data) {
        return ByteUtil.U8ArrayToHexString(data);
    }
}
