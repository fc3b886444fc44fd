/*
 * Constants for the Bluetooth code. There are three-entry threshold tables for automatic unlock
 * and lock, which share one list of distance names. There are also fixed six-byte command frames
 * that FastBleHandler's send methods write to the device.
 */
package com.app.smartbluetoothkey.handle;

/**
 * 蓝牙指令与自动开锁/上锁距离表
 * OBD 指令帧：55 AA，长度 00 02，命令字，校验和（长度域到命令字累加的低 8 位）
 */
public class Command {

    // 自动开锁信号阈值（信号值小于它时开锁），下标 1 为默认
    public static int[] db_list = {65, 75, 80};
    // 自动上锁信号阈值（信号值大于它时上锁），下标 1 为默认
    public static int[] db_list_ss = {80, 88, 95};
    // 两张表共用的距离名称
    public static String[] db_list_name = {"近", "中", "远"};

    /**
     * Each frame ends with the 8-bit sum of its length and command bytes, for example 0x00 + 0x02
     * + 0x20 = 0x22 here, so changing a command byte means changing the last byte to match.
     */
    public static byte[] OBD_CLOSE_WIN = {(byte) 0x55, (byte) 0xAA, 0x00, 0x02, 0x20, 0x22};
    public static byte[] OBD_OPEN_WIN = {(byte) 0x55, (byte) 0xAA, 0x00, 0x02, 0x21, 0x23};
    public static byte[] OBD_LOCK = {(byte) 0x55, (byte) 0xAA, 0x00, 0x02, 0x22, 0x24};
    public static byte[] OBD_UNLOCK = {(byte) 0x55, (byte) 0xAA, 0x00, 0x02, 0x23, 0x25};
    public static byte[] OBD_FIND_CAR = {(byte) 0x55, (byte) 0xAA, 0x00, 0x02, 0x24, 0x26};
    public static byte[] OBD_OPEN_TRUNK = {(byte) 0x55, (byte) 0xAA, 0x00, 0x02, 0x25, 0x27};
    public static byte[] OBD_START_CAR = {(byte) 0x55, (byte) 0xAA, 0x00, 0x02, 0x26, 0x28};
    public static byte[] OBD_STOP_CAR = {(byte) 0x55, (byte) 0xAA, 0x00, 0x02, 0x2C, 0x2E};
    /**
     * Same rule as the others: 0x00 + 0x02 + 0x15 = 0x17.
     */
    public static byte[] OBD_URGENCY_UNLOCK = {(byte) 0x55, (byte) 0xAA, 0x00, 0x02, 0x15, 0x17};
    // 自动上锁即锁车
    public static byte[] OBD_AUTO_LOCK = OBD_LOCK;
    // 回复指令：命令字 0x2B，对应设备发来的 0xAB 信号帧（接收命令字 - 0x80）
    public static byte[] REPLY_ORDER = {(byte) 0x55, (byte) 0xAA, 0x00, 0x02, 0x2B, 0x2D};
}
