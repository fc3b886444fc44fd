/*
 * Starts a payment in one of two ways. wxPay sends the order's signed fields to WeChat through
 * BaseApplication's IWXAPI and returns at once. alipay returns the result of AlipayStandIn.pay
 * directly.
 */
package com.app.smartbluetoothkey.pay;

import android.app.Activity;
import android.widget.Toast;

import com.app.smartbluetoothkey.app.BaseApplication;
import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * 功能描述：支付（微信、支付宝）
 */
public class PayUtils {

    //调起微信支付，结果由微信回调
    public static void wxPay(String appId, String partnerId, String prepayId, String nonceStr,
                             String packageValue, String timeStamp, String sign) {
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.packageValue = packageValue;
        req.timeStamp = timeStamp;
        req.sign = sign;
        BaseApplication.getIWXAPI().sendReq(req);
    }

    //支付宝支付，返回是否已支付
    public static boolean alipay(Activity activity, String orderInfo) {
        boolean paid = AlipayStandIn.pay(orderInfo);
        if (!paid) {
            // Only an unfinished payment shows a message; handling a success is left to the
            // caller.
            Toast.makeText(activity, "支付未完成", Toast.LENGTH_LONG).show();
        }
        return paid;
    }
}
