/*
 * Runs a bench screen for testing a Bluetooth device: the user types or scans a device name,
 * starts a scan for it through the shared BleHandler, types hex orders into five boxes and sends
 * them. Every sent order and received reply is appended with a timestamp to the result list shown
 * in lvResult. BleHandler reports back through mBleHandlerListener, whose callbacks move to the UI
 * thread to refresh the connection icon, signal value, send status and reply log. Each send first
 * checks the static BleHandler.is_connect_success flag. onCreate sets up the handler and receiver
 * that onDestroy tears down, and three order boxes plus the name are kept in SPHandler between
 * runs.
 */
package com.app.smartbluetoothkey.activity.test;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.dialog.ActionDialog;
import com.app.smartbluetoothkey.dialog.LoadDialog;
import com.app.smartbluetoothkey.handle.BleHandler;
import com.app.smartbluetoothkey.handle.Constant;
import com.app.smartbluetoothkey.handle.SPHandler;
import com.app.smartbluetoothkey.receiver.BleReceiver;
import com.app.smartbluetoothkey.utils.ByteUtil;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProductTestingActivity extends AppCompatActivity {
    @BindView(R.id.iv_bt)
    ImageView ivBt;
    @BindView(R.id.tv_db_detail)
    TextView tvCutBt;
    @BindView(R.id.et_bt_name)
    EditText etBtName;
    @BindView(R.id.iv_scan)
    ImageView ivScan;
    @BindView(R.id.tv_link_bt)
    TextView tvLinkBt;
    @BindView(R.id.et_order1)
    EditText etOrder1;
    @BindView(R.id.tv_send_order1)
    TextView tvSendOrder1;
    @BindView(R.id.et_order2)
    EditText etOrder2;
    @BindView(R.id.tv_send_order2)
    TextView tvSendOrder2;
    @BindView(R.id.et_order3)
    EditText etOrder3;
    @BindView(R.id.tv_send_order3)
    TextView tvSendOrder3;
    @BindView(R.id.et_order4)
    EditText etOrder4;
    @BindView(R.id.tv_send_order4)
    TextView tvSendOrder4;
    @BindView(R.id.et_order5)
    EditText etOrder5;
    @BindView(R.id.tv_send_order5)
    TextView tvSendOrder5;
    @BindView(R.id.tv_clear_data)
    TextView tvClearData;
    @BindView(R.id.lv_result)
    ListView lvResult;
    @BindView(R.id.tv_db_value)
    TextView tvDbValue;
    @BindView(R.id.tv_title_btname)
    TextView tvTitleBtname;
    @BindView(R.id.tv_update_program)
    TextView tvUpdateProgram;
    /**
     * Backs lvResult; it is notified after every change to result.
     */
    private BTResultAdapter bTResultAdapter;
    /**
     * Request code for CaptureActivity; onActivityResult reads the scan extras only for this code.
     */
    private final int REQUEST_SCAN = 500;
    private LoadDialog loadDialog;
    /**
     * Log lines shown in lvResult, each formatted as status, time and text; entries are only
     * appended or all cleared at once.
     */
    private List<String> result = new ArrayList<>();//测试结果
    private BleReceiver mBleReceiver;

    /**
     * Process-wide instance; this activity calls init and adds its listener in onCreate, and
     * removes the listener and calls destroy in onDestroy.
     */
    private BleHandler bleHandler = BleHandler.getInstance();
    /**
     * Chooses how tv_link_bt starts a scan: the first tap scans at once, later taps stop the
     * handler and rescan with a 2000L argument.
     */
    private boolean is_first_scan = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_testing);
        ButterKnife.bind(this);
        // Asks for missing permissions without waiting for the answer; the rest of the setup runs
        // regardless.
        initAuthority();
        // Drawn from the static flag before the listener is registered, so the screen starts out
        // matching whatever state BleHandler already holds.
        updateBleStatus();
        SPHandler.put(SPHandler.ZDKS_NO_OFF,false);
        bleHandler.init(getApplication());
        bleHandler.setIntervalTime(3000);
        bleHandler.isSendReplyOrder(false);
        bleHandler.addBleHandlerListener(mBleHandlerListener);
        // Listens for adapter on/off changes; onDestroy unregisters this same receiver, and the
        // two calls must stay paired, since unregistering a receiver that was never registered
        // throws.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        mBleReceiver = new BleReceiver();
        registerReceiver(mBleReceiver,filter);

        bTResultAdapter = new BTResultAdapter(this, result);
        lvResult.setAdapter(bTResultAdapter);
        loadDialog = new LoadDialog(this);

        // Restores what onDestroy saved; the empty default leaves a box blank on first launch.
        // Boxes 4 and 5 are not persisted.
        etOrder1.setText(SPHandler.sSharedPreference.getString("etOrder1", ""));
        etOrder2.setText(SPHandler.sSharedPreference.getString("etOrder2", ""));
        etOrder3.setText(SPHandler.sSharedPreference.getString("etOrder3", ""));
        etBtName.setText(SPHandler.sSharedPreference.getString("etBtName", ""));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed before destroy, so later BleHandler events no longer call into
        // this activity's views.
        bleHandler.removeBleHandlerListener(mBleHandlerListener);
        bleHandler.destroy();
        unregisterReceiver(mBleReceiver);
        // Drops a delayed order still waiting to go out.
        mHandler.removeCallbacksAndMessages(null);

        // Runs after super.onDestroy; the bound EditText fields are still set because nothing
        // unbinds them here. Appending "" turns each Editable into a String.
        SPHandler.put("etOrder1", etOrder1.getText() + "");
        SPHandler.put("etOrder2", etOrder2.getText() + "");
        SPHandler.put("etOrder3", etOrder3.getText() + "");
        SPHandler.put("etBtName", etBtName.getText() + "");
    }

    private BleHandler.BleHandlerListener mBleHandlerListener = new BleHandler.BleHandlerListener() {
        // Each callback posts its view work through runOnUiThread, because views may only be
        // touched on the main thread.
        @Override
        public void updateRssi(final byte rssiByte) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the signed byte, so a reading of 0xC4 displays as -60.
                    tvDbValue.setText(rssiByte + "");
                }
            });

        }

        @Override
        public void updateStatus(BleHandler.BleConnectStatus status) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                   // The status argument is ignored; the view is redrawn from the static flag.
                   updateBleStatus();
                }
            });
        }

        @Override
        public void updateOrderStatus(final int status) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 0x15 is the only status treated as failure, and any other value shows
                    // success. The progress dialog opened by sendBleOrder or sendOrder is closed
                    // either way.
                    if (status == 0x15) {
                        ActionDialog.showToast(ProductTestingActivity.this, false, "发送指令失败");
                    } else {
                        ActionDialog.showToast(ProductTestingActivity.this, true, "发送指令成功");
                    }
                    loadDialog.dismiss();
                }
            });
        }

        @Override
        public void updateAnswer(final  String answer) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Takes characters 8 and 9 of the hex answer as its reply type, so the answer
                    // must hold at least 10 characters.
                    String order_value = answer.substring(8, 10);
                    if ("ab".equals(order_value)) {// "ab" replies are not listed
                         return;
                    }
                    addResult("回复 ", answer);
                    // The follow-up goes through sendOrder, so it is logged and shows the progress
                    // dialog like a manual send.
                    if ("84".equals(order_value)) {// an "84" reply is followed by order 86 two seconds later
                        sendOrder("55aa0003860089",2000L);
                    }
                }
            });
        }
    };


    /**
     * Called from onCreate and from every status callback; the disconnected branch also resets the
     * signal text to "00".
     */
    private void updateBleStatus() {
        if (BleHandler.is_connect_success) {
            ivBt.setImageResource(R.mipmap.test_ble_open);
            tvTitleBtname.setText(bleHandler.getDeviceId());
        } else {
            ivBt.setImageResource(R.mipmap.test_ble_close);
            tvDbValue.setText("00");
            tvTitleBtname.setText("");
        }
    }

    /**
     * Sends a typed order at once. Returns false with a toast, and logs nothing, when disconnected
     * or when the text is empty. Otherwise it shows the dialog, logs the bare order and passes it
     * to bleHandler.sendOrder behind "00000000". No caller here reads the return value.
     */
    private boolean sendBleOrder(String order) {
        if (!BleHandler.is_connect_success) {
            Toast.makeText(this, "连接设备才能发指令", Toast.LENGTH_LONG).show();
            return false;
        }
        if ("".equals(order)) {
            Toast.makeText(this, "指令不能为空", Toast.LENGTH_LONG).show();
            return false;
        }
        loadDialog.show("下发指令中...");
        addResult("发送 ", order);
        bleHandler.sendOrder("00000000" + order);
        return true;
    }

    @OnClick({R.id.iv_scan, R.id.tv_db_detail, R.id.tv_link_bt, R.id.tv_time_check, R.id.tv_send_order1, R.id.tv_send_order2, R.id.tv_send_order3, R.id.tv_send_order4, R.id.tv_send_order5, R.id.tv_clear_data, R.id.tv_update_program})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_scan:
                startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_SCAN);
                break;
            case R.id.tv_clear_data:
                // removeAll on the list itself empties it in place, so the adapter keeps holding
                // the same list.
                result.removeAll(result);
                bTResultAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_send_order1:
                sendBleOrder(etOrder1.getText().toString());
                break;
            case R.id.tv_send_order2:
                sendBleOrder(etOrder2.getText().toString());
                break;
            case R.id.tv_send_order3:
                sendBleOrder(etOrder3.getText().toString());
                break;
            case R.id.tv_send_order4:
                String frameBody = etOrder4.getText().toString();
                // Frames the body by prefixing its length, counted as body bytes plus one. For
                // example, body "0386" has 4 hex chars and gives 4/2+1 = 3. Then "55aa" goes in
                // front and ByteUtil.commandCheck over length plus body goes at the end. With an
                // odd character count, the integer division drops the half byte.
                int length = frameBody.length() / 2 + 1;
                frameBody = ByteUtil.toHexString4(length) + frameBody;
                sendBleOrder("55aa" + frameBody + ByteUtil.commandCheck(frameBody));
                break;
            case R.id.tv_send_order5:
                sendBleOrder(etOrder5.getText().toString());
                break;
            case R.id.tv_update_program:
                // Both the upgrade screen and the chart need a live connection; the toast and
                // early return keep them from opening otherwise.
                if (!BleHandler.is_connect_success) {
                    Toast.makeText(this, "连接设备才能升级", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent bTUpdateIntent = new Intent(this, BTUpdateActivity.class);
                startActivity(bTUpdateIntent);
                break;
            case R.id.tv_db_detail:
                if (!BleHandler.is_connect_success) {
                    Toast.makeText(this, "请连接蓝牙设备", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(this, DbChartActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_link_bt:
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                // If Bluetooth is off, asks the system to enable it and stops. Request code 1001
                // is not handled in onActivityResult, so the user taps again after enabling.
                if (!bluetoothAdapter.isEnabled()) {
                    //未打开蓝牙
                    Intent intentBluetoothEnabled = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intentBluetoothEnabled,1001);
                    return;
                }

                if ("".equals(etBtName.getText().toString())) {
                    Toast.makeText(this, "蓝牙名称不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(this, "开始连接蓝牙设备", Toast.LENGTH_LONG).show();
                // Records the typed name in the shared Constant.DEVICE_ID before the scan starts.
                Constant.DEVICE_ID = etBtName.getText().toString();
                if (is_first_scan) {
                    is_first_scan = false;
                    bleHandler.startScan(etBtName.getText().toString());
                } else {
                    bleHandler.stop();
                    bleHandler.startScan(etBtName.getText().toString(),2000L);
                }
                break;
            case R.id.tv_time_check:
                // Builds a time-sync body: "000884" followed by twelve digits of local time as
                // yyMMddHHmmss. Then "55aa" goes in front and commandCheck of the body goes at the
                // end, and the frame is sent through sendOrder with no delay.
                Date date = new Date();
                SimpleDateFormat fm = new SimpleDateFormat("yyMMddHHmmss");
                String dateString = "000884" + fm.format(date);
                Log.d("dateString=====", "55aa000884" + dateString + ByteUtil.commandCheck(dateString));
                sendOrder("55aa" + dateString + ByteUtil.commandCheck(dateString),0L);
                break;
            default:
                break;
        }
    }

    /**
     * Sends a fixed order after time milliseconds on the main thread. The connection is checked
     * only when posting, not when the runnable runs. Unlike sendBleOrder, it calls
     * bleHandler.sendData and does not reject an empty order. onDestroy drops anything still
     * pending in mHandler.
     */
    private void sendOrder(final String order,final long time) {
        if (!BleHandler.is_connect_success) {
            Toast.makeText(this, "连接设备才能发指令", Toast.LENGTH_LONG).show();
            return ;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDialog.show("下发指令中...");
                addResult("发送 ", order);
                bleHandler.sendData("00000000" + order);
            }
        }, time);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled result is ignored, including one from the enable-Bluetooth request.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_SCAN) {
            if (data == null) {
                return;
            }
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            // result_type 1 fills the name box with the scanned text, 2 reports a decode failure
            // and 3 reports missing camera access. The local result here hides the log list field.
            if (bundle.getInt("result_type") == 1) {
                String result = bundle.getString("result_string");
                etBtName.setText(result);
            } else if (bundle.getInt("result_type") == 2) {
                Toast.makeText(this, "解析二维码失败", Toast.LENGTH_SHORT).show();
            }
            if (bundle.getInt("result_type") == 3) {
                Toast.makeText(this, "无法获取摄像头数据，请在手机应用权限管理中打开摄像头权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 添加发送结果到result里；
     *
     */
    private void addResult(String status, String text) {
        // Stamps each line with the wall-clock time, so ("发送 ", "55aa01") becomes "发送 14:03:09
        // 55aa01". It touches the adapter, so it must run on the UI thread, as every caller here
        // does.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String date_str = sdf.format(new Date());
        result.add(status + date_str + "  " + text);
        bTResultAdapter.notifyDataSetChanged();
    }

    /**
     * The missing permissions are asked for in one request, as a request made while another is
     * pending is dropped.
     */
    private void initAuthority() {
        // Collects only permissions not yet granted; the grant outcome is not checked in this
        // class.
        List<String> missing = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.BLUETOOTH);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.BLUETOOTH_ADMIN);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1);
        }
    }


    /**
     * The no-arg Handler binds to the looper of the thread that creates the activity, the main
     * thread, so delayed orders run on the UI thread. Although declared last, it is set at
     * construction like the other fields, before onCreate.
     */
    private Handler mHandler = new Handler();


}
