/*
 * Holds the Alipay order string from the server reply, in result.
 */
package com.app.smartbluetoothkey.bean;

/**
 * 功能描述：支付宝订单信息
 */
public class ZfbPayBean {

    private String result;

    public String getResult() {
        return result;
    }
}
