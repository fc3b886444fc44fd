/*
 * Runs once at process start to keep the application context and a WeChat API handle in static
 * fields, and to initialise ApkInfo and SPHandler before registering with WeChat; the static
 * getters return null until onCreate has run.
 */
package com.app.smartbluetoothkey.app;

import android.app.Application;
import android.content.Context;

import com.app.smartbluetoothkey.handle.SPHandler;
import com.app.smartbluetoothkey.info.ApkInfo;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class BaseApplication extends Application {


    private static Context sContext ;
    private static IWXAPI sIWXAPI ;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        ApkInfo.init(this);
        SPHandler.init(this);

        // init reads sContext, so it has to run after the context is stored.
        init();
    }

    public void init(){
        sIWXAPI = WXAPIFactory.createWXAPI(sContext , "YOUR_WECHAT_APP_ID" , true);
        sIWXAPI.registerApp("YOUR_WECHAT_APP_ID");
    }


    public static IWXAPI getIWXAPI(){
        return  sIWXAPI ;
    }


    public static Context getContext(){
        return sContext ;
    }

}
