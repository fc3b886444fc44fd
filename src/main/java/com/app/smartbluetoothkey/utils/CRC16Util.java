/*
 * Computes the CRC bit by bit over data[offset, offset + len), most significant bit first. A len
 * of 0 returns 0xFFFF, and the single byte 0x00 gives 0xE1F0.
 */
package com.app.smartbluetoothkey.utils;

/**
 * CRC-16/CCITT-FALSE：多项式 0x1021，初值 0xFFFF，不反转，结果不异或。
 * 返回 0..0xFFFF，OrderHandler 以大端两字节写入帧中。
 */
public class CRC16Util {

    public static int calcCrc16(byte[] data, int offset, int len) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + len; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int j = 0; j < 8; j++) {
                if ((crc & 0x8000) != 0) {
                    crc = (crc << 1) ^ 0x1021;
                } else {
                    crc = crc << 1;
                }
            }
            // Masking once per byte is enough, because eight shifts lift a 16-bit value no higher
            // than bit 23.
            crc &= 0xFFFF;
        }
        return crc;
    }
}
