package com.app.smartbluetoothkey.bean;

/**
 * 功能描述：蓝牙种子 {"code":"1","data":"..."}
 */
public class RtBean {

    /**
     * code is a string; "1" is success. data is the seed as hex.
     */
    private String code;
    private String data;

    public String getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
