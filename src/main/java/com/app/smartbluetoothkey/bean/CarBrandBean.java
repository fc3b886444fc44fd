/*
 * One entry in the brand, series or type lists: the id is sent to the server and the name is
 * shown. The letter inherited from IndexesBean drives the index.
 */
package com.app.smartbluetoothkey.bean;

/**
 * 功能描述：车辆品牌、车系、车型
 */
public class CarBrandBean extends IndexesBean {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
