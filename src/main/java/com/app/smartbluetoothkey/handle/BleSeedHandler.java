/*
 * Provides the Bluetooth seed for a device code and keeps the latest seed in shared preferences
 * under BLE_SEED_KEY. A small built-in lookup covers four known codes. queryBluetoothSeed fetches
 * a seed over HTTP instead. When the reply's code is "1", it records the device ID in
 * Constant.DEVICE_ID and in preferences, saves the returned data with setSeed, and reports through
 * BleSeedHandlerListener on the UI thread. SPHandler must be initialised before any of the storage
 * calls run.
 */
package com.app.smartbluetoothkey.handle;

import android.app.Activity;

import com.app.smartbluetoothkey.bean.RtBean;
import com.app.smartbluetoothkey.dialog.ActionDialog;
import com.app.smartbluetoothkey.dialog.LoadDialog;
import com.app.smartbluetoothkey.net.HttpApi;
import com.app.smartbluetoothkey.okhttp.OkHttpWrapper;
import com.app.smartbluetoothkey.utils.GsonUtils;

/**
 * 获取蓝牙种子
 */
public class BleSeedHandler {
    /**
     * 获取设备种子
     */
    public static String getSeed(String Code) {
        // Calling equals on the literal means a null Code does not throw. Any code other than
        // these four, null included, falls through to the empty string.
        if("9083201333".equals(Code)){
            return "35ff6f064e543439083906431d598cad";
        }else if("9083200835".equals(Code)){
            return "35ff66064e543439334619431d598cad";
        }else if("9083100009".equals(Code)){
            return "37ff6e064e563532074112431f598caf";
        }else if("9083100963".equals(Code)){
            return "f417de99045cf417de99045cffffffff";
        }
        return "";
    }
    public static String getSeed() {
        // Returns the empty string until setSeed has stored something.
        return SPHandler.sSharedPreference.getString("BLE_SEED_KEY", "");
    }

    public static void setSeed(String seed) {
        SPHandler.mEditor.putString("BLE_SEED_KEY", seed);
        // commit writes synchronously, so a getSeed call right after this one already sees the new
        // seed.
        SPHandler.mEditor.commit();
    }

    //-----------------------获取蓝牙种子-----------------------------------------------------------------------------------

    public interface BleSeedHandlerListener {
        void querySeedResult(boolean result);
    }

    /**
     * Shows a loading dialog, then asks the server for the seed of code with the fixed type
     * argument. The outcome is passed to the listener as true or false from inside the UI-thread
     * block.
     */
    public static void queryBluetoothSeed(final Activity context, final String code, final BleSeedHandlerListener bleSeedHandlerListener) {

        final LoadDialog loadDialog = new LoadDialog(context);
        loadDialog.show("正在获取蓝牙种子...");

        HttpApi.queryBluetoothSeed(context,
                new OkHttpWrapper.HttpResultCallBack() {
                    @Override
                    public void httpResultCallBack(int status, String response, int tag) {

                        // Success is judged only by the parsed body; the HTTP status argument
                        // plays no part, so a failed request shows up as a null bean or a code
                        // other than "1".
                        final RtBean resultBean = GsonUtils.getBean(response, RtBean.class);

                        // The dialog, the toast and the listener all touch views, so the result is
                        // handled on the activity's UI thread.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (resultBean != null && "1".equals(resultBean.getCode())) {

                                    // The device ID is stored in memory and in preferences before
                                    // the seed, so the listener sees both when it is told true.
                                    Constant.DEVICE_ID = code;

                                    SPHandler.mEditor.putString("DEVICE_ID_KEY", code);
                                    SPHandler.mEditor.commit();

                                    setSeed(resultBean.getData());

                                    bleSeedHandlerListener.querySeedResult(true);

                                } else {
                                    bleSeedHandlerListener.querySeedResult(false);
                                    ActionDialog.showToast(context, false, "获取蓝牙种子失败");
                                }
                                // The dismiss runs on both branches, after the listener has been
                                // called.
                                loadDialog.dismiss();

                            }
                        });
                    }
                }, code, "Y-OBD-NP");
    }

}
