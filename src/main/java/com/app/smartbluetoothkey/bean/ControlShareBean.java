package com.app.smartbluetoothkey.bean;

/**
 * 功能描述：控制共享记录
 */
public class ControlShareBean {

    /**
     * cipher is the share password; overTime is "yyyy-MM-dd HH:mm:ss".
     */
    private String id;
    private String cipher;
    private String overTime;

    public String getId() {
        return id;
    }

    public String getCipher() {
        return cipher;
    }

    public String getOverTime() {
        return overTime;
    }
}
