package com.app.smartbluetoothkey.bean;

/**
 * 功能描述：短信验证码
 * Only created by GsonUtils.jsonToSmsBean, which nothing calls; no member is read.
 */
public class SmsBean {
}
