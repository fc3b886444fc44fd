/*
 * Exercises the WeChat integration through the WeChat open SDK classes under Robolectric. First a
 * login response goes through the SDK's message channel. The activity start it records is run with
 * the message token added, and WXEntryActivity must broadcast the auth code and finish. Then a
 * com.tencent.mm package is installed with a signature the SDK's check refuses. A share and a
 * payment request must then start no activity and leave two matching failure lines in the SDK's
 * log.
 */
package com.app.smartbluetoothkey.wxapi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.app.smartbluetoothkey.app.AppDriver;
import com.app.smartbluetoothkey.net.ThirdPartyApi;
import com.app.smartbluetoothkey.pay.PayUtils;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void loginAnswerIsBroadcastAndShareAndPayGoToTheSdk() {
        Application app = RuntimeEnvironment.getApplication();
        // WeChat answers a login request: the SDK's channel carries the Resp to this app's WXEntryActivity
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wxcode9";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // Robolectric records the activity start instead of running it, so the recorded intent is
        // taken next and started through AppDriver.
        assertTrue(MMessageActV2.send(app, args));
        Intent answer = shadowOf(app).getNextStartedActivity()
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        Activity entry = AppDriver.start(answer);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is read, so broadcasts sent earlier in the run do not change the
        // result.
        Intent login = broadcasts.get(broadcasts.size() - 1);
        assertEquals(WXEntryActivity.ACTION_WXLOGIN_SUCCESS, login.getAction());
        assertEquals("wxcode9", login.getStringExtra(WXEntryActivity.EXTRA_CODE));
        // The entry activity must finish once it has handed the login code on.
        assertTrue(entry.isFinishing());

        // a package standing for WeChat, not signed by its maker: the SDK refuses both requests
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature("00")};
        // Installing the package into the shadow package manager is what lets the SDK find WeChat
        // and run its signature check, instead of failing earlier for lack of the app.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        ThirdPartyApi.shareToWX(app, 0, "车辆控制共享", "点击进入", "http://127.0.0.1/share");
        PayUtils.wxPay("YOUR_WECHAT_APP_ID", "1900000109", "wx2017", "nonce", "Sign=WXPay", "1500000000", "C380BEC2");
        // Null here means neither request reached WeChat as an activity start.
        assertNull(shadowOf(app).getNextStartedActivity());
        List<String> log = new ArrayList<String>();
        // Only log lines under the SDK's own tag are collected, so messages from other tags cannot
        // affect the count.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
            log.add(item.msg);
        }
        // Exactly two refusals must be logged, one for the share and one for the payment.
        assertEquals(2, Collections.frequency(log, "sendReq failed for wechat app signature check failed"));
    }
}
