/*
 * Shows the progress of a Bluetooth connection to the configured device. On creation it resets the
 * shared BleHandler singleton, starts a scan, and subscribes to status updates. A successful
 * connection shows the success panel and closes the screen. Thirty seconds after creation a
 * failure panel appears, unless the screen was destroyed first. Its button turns the Bluetooth
 * adapter off and then asks the user to switch it back on. onDestroy releases the listener and
 * every pending timer.
 */
package com.app.smartbluetoothkey.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.handle.BleHandler;
import com.app.smartbluetoothkey.handle.Constant;

public class BluetoothScanActivity extends BaseActivity {
    private TextView tips;
    private ImageView activity_bluetooth_scan_back;
    private RelativeLayout layout_bluetooth_scan_fail, layout_bluetooth_scan_success;
    private Handler myHandler = new Handler();
    private Button but_cxlj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_scan);
        initView();
        setListener();
        // destroy is called on the singleton before startScan, so the new scan is issued after
        // that reset.
        BleHandler.getInstance().destroy();
        BleHandler.getInstance().startScan(Constant.DEVICE_ID, 2000);
        // The listener only hears later changes, so the current connection state is read once here
        // to set the success panel's starting visibility.
        BleHandler.getInstance().addBleHandlerListener(mBleHandlerListener);
        if (BleHandler.getInstance().IsConnectSuccess()) {
            layout_bluetooth_scan_success.setVisibility(View.VISIBLE);
        } else {
            layout_bluetooth_scan_success.setVisibility(View.GONE);
        }
        // After 30000 ms (30 s) the failure panel is shown. onDestroy removes this callback, so it
        // never fires once the screen is gone.
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                layout_bluetooth_scan_fail.setVisibility(View.VISIBLE);
            }
        }, 30000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BleHandler.getInstance().removeBleHandlerListener(mBleHandlerListener);
        // Passing null removes every pending Runnable on myHandler: both the 30 s timeout and any
        // delayed enable request from the retry button.
        myHandler.removeCallbacksAndMessages(null);
    }

    private void initView() {
        tips = findViewById(R.id.tips);
        activity_bluetooth_scan_back = findViewById(R.id.activity_bluetooth_scan_back);
        layout_bluetooth_scan_fail = findViewById(R.id.layout_bluetooth_scan_fail);
        layout_bluetooth_scan_success = findViewById(R.id.layout_bluetooth_scan_success);
        but_cxlj = findViewById(R.id.but_cxlj);
    }
    private void setListener() {
        activity_bluetooth_scan_back.setOnClickListener(myOnClickListener);
        but_cxlj.setOnClickListener(myOnClickListener);
    }

    /**
     * Only status changes drive the UI here. RSSI and answer updates are ignored, and order status
     * is only logged.
     */
    private BleHandler.BleHandlerListener mBleHandlerListener = new BleHandler.BleHandlerListener() {
        @Override
        public void updateRssi(byte rssi) {

        }

        @Override
        public void updateStatus(final BleHandler.BleConnectStatus status) {
            // View visibility must be changed on the UI thread, so the update is posted there,
            // whichever thread BleHandler calls from.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(status == BleHandler.BleConnectStatus.CONNECT_SUCCESS){
                        layout_bluetooth_scan_success.setVisibility(View.VISIBLE);
                        // A successful connection ends this screen, returning to the activity that
                        // opened it.
                        finish();
                    }else if(status == BleHandler.BleConnectStatus.CONNECT_DES){
                        layout_bluetooth_scan_success.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        public void updateOrderStatus(int status) {
            Log.d("updateOrderStatus", "status = " + status);
        }

        @Override
        public void updateAnswer(String answer) {

        }

    };

    private View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.activity_bluetooth_scan_back) {
                finish();
            } else if (v.getId() == R.id.but_cxlj) {
                // Retry sequence: switch Bluetooth off, hide the failure panel, then 2000 ms later
                // ask the system to enable Bluetooth, using request code 1001.
                BluetoothAdapter.getDefaultAdapter().disable();
                layout_bluetooth_scan_fail.setVisibility(View.GONE);
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1001);
                    }
                }, 2000);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the user declines the enable prompt, it is shown again. The screen keeps asking until
        // the result is anything other than RESULT_CANCELED.
        if (requestCode == 1001 && resultCode == RESULT_CANCELED) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1001);
        }
    }
}
