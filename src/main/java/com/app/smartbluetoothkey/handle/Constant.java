/*
 * Holds broadcast action names and mutable global settings shared across handlers. BleSeedHandler
 * sets DEVICE_ID after a successful seed query. ZDKS_DB and ZDSS_DB start from the second entry of
 * the Command tables.
 */
package com.app.smartbluetoothkey.handle;

/**
 * 全局参数
 */
public class Constant {

    public static final String UPDATE_CAR_LIST = "UPDATE_CAR_LIST";
    public static final String MY_CAR_UPDATE_CAR_LIST = "MY_CAR_UPDATE_CAR_LIST";
    public static final String CONNECT_CAR = "CONNECT_CAR";
    public static final String DISCONNECT_CAR = "DISCONNECT_CAR";

    // 是否中断蓝牙连接
    public static boolean IS_BREAK_BLE = false;

    public static int ZDKS_DB = Command.db_list[1];
    public static int ZDSS_DB = Command.db_list_ss[1];
    public static int AUTO_LOCK_V = 75;

    // 设备编号ID
    public static String DEVICE_ID;

    // 选车时选中的品牌ID
    public static String mBrandId;

}
