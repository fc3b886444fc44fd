package com.app.smartbluetoothkey.pay;

/**
 * Stand-in for the Alipay payment SDK (no registry serves it). It takes the order string the
 * server made and answers as a payment that was not made: nothing here can take money, so every
 * order stays unpaid.
 */
public class AlipayStandIn {

    /**
     * @return false: the order was not paid. An empty order is not paid either.
     */
    public static boolean pay(String orderInfo) {
        return false;
    }
}
