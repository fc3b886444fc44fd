/*
 * Builds a WeChat web-page share request and sends it through the IWXAPI instance held by
 * BaseApplication. The result of sendReq is not checked here.
 */
package com.app.smartbluetoothkey.net;

import android.content.Context;

import com.app.smartbluetoothkey.app.BaseApplication;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

/**
 * 功能描述：第三方接口（微信分享）
 */
public class ThirdPartyApi {

    /**
     * Shares a web page link through the WeChat app. scene 0 is a chat
     * (SendMessageToWX.Req.WXSceneSession).
     */
    public static void shareToWX(Context context, int scene, String title, String description, String url) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A time-based transaction string lets the response be matched to this request; two shares
        // made in the same millisecond would get the same value.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        BaseApplication.getIWXAPI().sendReq(req);
    }
}
