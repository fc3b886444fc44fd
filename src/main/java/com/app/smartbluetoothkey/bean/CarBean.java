package com.app.smartbluetoothkey.bean;

import java.io.Serializable;

/**
 * 功能描述：用户绑定的车辆
 */
public class CarBean implements Serializable {

    /**
     * code is the device code, carNo the plate and cateCode the device category; a category holding
     * "AMJ-NET" or "AMJ-ST" can also be commanded over the network.
     */
    private String code;
    private String carNo;
    private String cateCode;

    public String getCode() {
        return code;
    }

    public String getCarNo() {
        return carNo;
    }

    public String getCateCode() {
        return cateCode;
    }
}
