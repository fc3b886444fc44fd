package com.app.smartbluetoothkey.bean;

import java.util.List;

/**
 * 功能描述：充值套餐列表，只判断是否为空
 */
public class RateofFlowBean {

    /**
     * A list because the same reply is read as a package array by RechargeActivity.
     */
    private List<Object> obj;

    public List<Object> getObj() {
        return obj;
    }
}
