/*
 * Server reply that carries an order number nested as obj.orderNo.
 */
package com.app.smartbluetoothkey.bean;

/**
 * 功能描述：订单号
 */
public class OrderNoBean {

    private ObjBean obj;

    public ObjBean getObj() {
        return obj;
    }

    public static class ObjBean {
        private String orderNo;

        public String getOrderNo() {
            return orderNo;
        }
    }
}
