/*
 * Receives the result of a WeChat sign-in started through the shared IWXAPI and, on success,
 * broadcasts the returned authorization code inside this app's package. onCreate hands its
 * launching intent to the API, which dispatches to onReq or onResp.
 */
package com.app.smartbluetoothkey.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.app.smartbluetoothkey.activity.BaseActivity;
import com.app.smartbluetoothkey.app.BaseApplication;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	/**
	 * Action of the success broadcast; receivers read the code from the EXTRA_CODE extra.
	 */
	public static final String ACTION_WXLOGIN_SUCCESS = "ACTION_WXLOGIN_SUCCESS";
	public static final String EXTRA_CODE = "EXTRA_CODE";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI iWXAPI = BaseApplication.getIWXAPI();
        // Passing this activity as the handler routes the parsed request or response to onReq or
        // onResp.
        iWXAPI.handleIntent(getIntent(), this);
    }

    /**
     * Requests are ignored and, unlike responses, do not finish the activity.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
    	// Only a successful sign-in response is cast to SendAuth.Resp; any other response skips
    	// the broadcast.
    	if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            String code = authResp.code;
            // setPackage limits delivery to receivers within this app.
            sendBroadcast(new Intent().setAction(ACTION_WXLOGIN_SUCCESS).setPackage(getPackageName()).putExtra(EXTRA_CODE, code));
    	}
        // Reached for every response, failed ones included, so the activity closes either way.
        finish();
    }
}
