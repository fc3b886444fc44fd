package com.app.smartbluetoothkey.bean;

/**
 * 功能描述：服务器返回的通用数据 {"code":0,"msg":"","obj":...,"status":"success"}
 */
public class ResultBean<T> {

    /**
     * code starts at -1, so a reply that could not be read never counts as success (0).
     * obj is untyped: Gson fills it with a String, a Double or a List of maps, as the JSON holds.
     */
    private int code = -1;
    private String msg;
    private T obj;
    private String status;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getObj() {
        return obj;
    }

    public String getStatus() {
        return status;
    }
}
