package com.app.smartbluetoothkey.bean;

/**
 * 功能描述：广告
 * No member is read; the list is only kept and checked for null.
 */
public class AdBean {
}
