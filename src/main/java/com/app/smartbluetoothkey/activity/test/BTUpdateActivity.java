/*
 * Firmware update screen for a BLE device. It reads the current version, lets the user pick a
 * device type and a package version in UpdateProgramActivity, downloads that version's list of
 * package strings, then streams them to the device. Each step is driven by device answers
 * delivered to mBleHandlerListener, which dispatches on the two characters at offsets 8 to 9: b3
 * shows the version, f1 starts or refuses the upload, f3 acknowledges one package and f4 reports
 * the final result. packageIndex, packageData and packageList are shared by the click handler, the
 * listener and uploadPack, and the update button resets the first two before each run. All writes
 * go through the BleHandler singleton, whose listener is added in onCreate and removed in
 * onDestroy.
 */
package com.app.smartbluetoothkey.activity.test;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.dialog.ActionDialog;
import com.app.smartbluetoothkey.dialog.ListDialog;
import com.app.smartbluetoothkey.dialog.LoadDialog;
import com.app.smartbluetoothkey.dialog.UpdateLoadDialog;
import com.app.smartbluetoothkey.handle.BleHandler;
import com.app.smartbluetoothkey.net.HttpApi;
import com.app.smartbluetoothkey.okhttp.OkHttpWrapper;
import com.app.smartbluetoothkey.utils.ByteUtil;
import com.app.smartbluetoothkey.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BTUpdateActivity extends AppCompatActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rl_title)
    RelativeLayout rlTitle;
    @BindView(R.id.select_device_type)
    TextView selectDeviceType;
    @BindView(R.id.tv_verdion_search)
    TextView tvVerdionSearch;
    @BindView(R.id.tv_update_now)
    TextView tvUpdateNow;
    @BindView(R.id.tv_current_version)
    TextView tvCurrentVersion;
    @BindView(R.id.tv_choice_package)
    TextView tvChoicePackage;


    private LoadDialog loadDialog;
    private UpdateLoadDialog updateLoadDialog;
    private Handler mHandler;
    /**
     * Kept so that an f1 answer can cancel the 3-second check timeout posted by the update button.
     */
    private Runnable checkFailedRunnable;

    /**
     * Device types offered in the selection list. The chosen entry becomes categoryId for the
     * package request.
     */
    private String[] package_list = new String[]{"RC-AIR-ANION-ATOMIZER-BLE"};

    private String categoryId;
    /**
     * Version of the selected package. It is set in listBluetoothDevicePackage and embedded in the
     * check, package and finish frames.
     */
    private String versionNo;
    /**
     * Package strings from the server, sent one per uploadPack call. Null until a download
     * succeeds, and cleared again whenever a new type is picked.
     */
    private JSONArray packageList;
    /**
     * Zero-based index of the package being sent. It advances only on a 00 status in an f3 answer.
     */
    private int packageIndex = 0;
    /**
     * Null means no upload is running. uploadPack sets it, and the f1 branch ignores answers while
     * it is set.
     */
    private String packageData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_btupdate);
        loadDialog = new LoadDialog(this);
        updateLoadDialog = new UpdateLoadDialog(this);
        mHandler = new Handler();
        // Binds the annotated views and the click method. It must follow setContentView, since it
        // looks them up in that layout.
        ButterKnife.bind(this);
        // Registered before getVersion, so the answer to the version request reaches this screen.
        BleHandler.getInstance().addBleHandlerListener(mBleHandlerListener);
        getVersion();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed here so that device answers stop reaching this screen after it is destroyed.
        BleHandler.getInstance().removeBleHandlerListener(mBleHandlerListener);
    }

    //获取固件当前版本
    private void getVersion() {
        // The dialog is dismissed by the b3 answer or by any updateOrderStatus call.
        loadDialog.show("正在获取版本号...");
        BleHandler.getInstance().sendOrder("0000000055aa00023335");
    }

    //上传升级包
    private void uploadPack() {
        try {
            // Read on the UI thread before the worker starts, so the thread sends the package that
            // is current at call time. The progress shows how many packages have already been
            // acknowledged.
            packageData = packageList.getString(packageIndex);
            updateLoadDialog.setProgress(packageIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A worker thread is used because the send loop sleeps between writes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Package numbers start at 1, so packageIndex 0 is sent as package 1.
                String payload = "040873" + versionNo + ByteUtil.toHexString2(packageIndex + 1) + packageData;
                // The frame is 55aa, then the payload, then the check value ByteUtil.commandCheck
                // computes over the upper-cased payload, lower-cased to match the rest of the hex
                // string.
                String frame = "55aa" + payload + ByteUtil.commandCheck(payload.toUpperCase()).toLowerCase();
                // 7d is escaped before 7e, so the 7d inside each inserted 7d02 is not escaped a
                // second time. The 7e delimiters are added after escaping, so they stay unescaped.
                frame = StringUtils.replace(frame, "7d", "7d01");
                String escapedFrame = StringUtils.replace(frame, "7e", "7d02");
                escapedFrame = "7e" + escapedFrame + "7e";
                // 按每段40个字符分包发送
                for (int i = 0; i < escapedFrame.length();) {
                    // For a 100-character frame this sends 0-40, 40-80 and 80-100: three writes
                    // with a 50 ms pause after each. i jumps to count, so the short last piece
                    // ends the loop.
                    int count = i + 40;
                    String subs;
                    if (count > escapedFrame.length()) {
                        subs = escapedFrame.substring(i, escapedFrame.length());
                    } else {
                        subs = escapedFrame.substring(i, count);
                    }
                    Log.d("dddddd",subs);
                    BleHandler.getInstance().sendData(subs);
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    i = count;
                }

            }
        }).start();
    }

    private BleHandler.BleHandlerListener mBleHandlerListener = new BleHandler.BleHandlerListener() {
        @Override
        public void updateStatus(BleHandler.BleConnectStatus status) {

        }

        @Override
        public void updateAnswer(final String answer) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The answer is read as a hex string whose characters 8 to 9 select the
                    // branch. Answers of type ab are not logged.
                    String order = answer.substring(8, 10);
                    if(!"ab".equals(order)){
                        Log.d("rrrrrrrr",answer);
                    }
                    if ("b3".equals(order)) {
                        // Characters 10 to 19 are shown as the firmware version.
                        String version_now = answer.substring(10, 20);
                        Log.d("answer======", answer);
                        loadDialog.dismiss();
                        tvCurrentVersion.setText("当前蓝牙版本号：" + version_now);
                    } else if ("f1".equals(order)) {
                        // The timeout is cancelled for every f1 answer, even one ignored just
                        // below.
                        mHandler.removeCallbacks(checkFailedRunnable);
                        // An f1 that arrives during an upload is ignored. The update button clears
                        // packageData, so only the answer to a fresh check gets past here.
                        if (packageData != null) {
                            return;
                        }
                        // Status 00 at characters 20 to 21 permits the upload, which starts from
                        // package index 0.
                        String type = answer.substring(20, 22);
                        loadDialog.dismiss();
                        if ("00".equals(type)) {
                            updateLoadDialog.show();
                            uploadPack();
                            Toast.makeText(BTUpdateActivity.this, "可以升级", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(BTUpdateActivity.this, "升级失败", Toast.LENGTH_LONG).show();
                        }
                    } else if ("f3".equals(order)) {
                        String packageStatus = answer.substring(20, 22);
                        Log.d("dddddd第"+packageIndex+"包返回：", packageStatus);
                        // On 00 the next package is sent; any other status resends the same index.
                        // With three packages, the 00 for index 2 raises the index to 3, which
                        // equals the length, so the finish frame is sent instead.
                        if ("00".equals(packageStatus)) {
                            packageIndex++;
                            if (packageIndex >= packageList.length()) {
                                // Finish frame: 000774 plus the version and its check value, with
                                // the same prefix as the check frame.
                                String str = "000774" + versionNo;
                                String str_s = str + ByteUtil.commandCheck(str);
                                BleHandler.getInstance().sendData("0000000055aa" + str_s);
                            } else {
                                uploadPack();
                            }
                        } else {
                            uploadPack();
                        }
                    } else if ("f4".equals(order)) {
                        String type = answer.substring(20, 22);
                        // Only success closes the progress dialog; on failure it stays open.
                        if ("00".equals(type)) {
                            updateLoadDialog.dismiss();
                            Toast.makeText(BTUpdateActivity.this, "升级成功", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(BTUpdateActivity.this, "升级失败", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }

        @Override
        public void updateOrderStatus(int order) {
            // Any order status closes the loading dialog, including the one opened for the version
            // check.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadDialog.dismiss();

                }
            });
        }

        @Override
        public void updateRssi(byte rssi) {

        }
    };

    @OnClick({R.id.iv_back, R.id.select_device_type, R.id.tv_update_now,R.id.tv_verdion_search})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_update_now:
                // Requires a downloaded package list; versionNo comes from the same selection.
                if (packageList == null) {
                    Toast.makeText(BTUpdateActivity.this, "请选择下载的升级包", Toast.LENGTH_LONG).show();
                    return;
                }
                // Clearing packageData before the check frame lets the f1 branch accept the reply.
                packageData = null;
                packageIndex = 0;
                loadDialog.show("版本校验中...");
                // Check frame: 000771 plus the version and its check value. Its f1 answer decides
                // whether uploadPack runs.
                String str = "000771" + versionNo;
                String str_s = str + ByteUtil.commandCheck(str);
                BleHandler.getInstance().sendData("0000000055aa" + str_s);
                // Without an f1 answer within 3000 ms, dismisses the check dialog and shows a failure toast.
                mHandler.postDelayed(checkFailedRunnable = new Runnable() {
                    @Override
                    public void run() {
                        loadDialog.dismiss();
                        Toast.makeText(BTUpdateActivity.this, "版本校验失败，请重试！", Toast.LENGTH_LONG).show();
                    }
                }, 3000);
                break;
            case R.id.select_device_type:
                // Picking a type clears packageList first, so the update button stays blocked
                // until the new version's packages arrive. It then opens UpdateProgramActivity
                // with request code 1001 to choose a version.
                final ListDialog typeListDialog = new ListDialog(BTUpdateActivity.this, package_list);
                typeListDialog.show(tvVerdionSearch);
                typeListDialog.setItemClickListener(new ListDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        categoryId = package_list[position];
                        packageList = null;
                        startActivityForResult(new Intent(BTUpdateActivity.this, UpdateProgramActivity.class)
                                .putExtra("categoryId", package_list[position]), 1001);
                    }

                });


                break;
            case R.id.tv_verdion_search:
                getVersion();
                break;
        }
    }

    /**
     * Returns a new array one element longer with str appended, leaving arr unchanged. For
     * example, {"a"} and "b" give {"a", "b"}.
     */
    private String[] insert(String[] arr, String str) {
        int size = arr.length;
        //创建结果数组
        String[] tmp = new String[size + 1];
        //遍历数组arr中所有元素都复制到tmp中
        for (int i = 0; i < size; i++) {
            tmp[i] = arr[i];
        }
        //把新元素添加到新数组中
        tmp[size] = str;
        //返回新数组
        return tmp;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the version picker's request is handled, whatever the result code. A null intent
        // skips the download.
        if (requestCode == 1001) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                String selectedVersionNo = bundle.getString("versionNo");
                listBluetoothDevicePackage(categoryId, selectedVersionNo);
            }
        }
    }

    private void listBluetoothDevicePackage(String categoryId, final String versionNo) {
        loadDialog.show("获取升级包...");
        // Stored before the request, so the frames sent later use the version chosen here.
        this.versionNo = versionNo;
        HttpApi.listBluetoothDevicePackage(this, categoryId, versionNo, new OkHttpWrapper.HttpResultCallBack() {
            @Override
            public void httpResultCallBack(int requestID, final String result, int errorID) {
                Log.d("======", result);
                // Views are updated on the UI thread. A non-success status or unparsable JSON
                // leaves packageList null, as the selection step left it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(result);
                            String status = object.getString("status");
                            if ("success".equals(status)) {
                                JSONObject obj = object.getJSONObject("obj");
                                packageList = obj.getJSONArray("package");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // An empty package array counts as a failure. On success, the progress
                        // dialog's maximum becomes the package count, matching
                        // setProgress(packageIndex) in uploadPack.
                        if (packageList != null && packageList.length() > 0) {
                            updateLoadDialog.setMax(packageList.length());
                            tvChoicePackage.setText("已选择升级包：" + versionNo);
                            ActionDialog.showToast(BTUpdateActivity.this,true,"获取升级包成功");
                        } else {
                            tvChoicePackage.setText("已选择升级包：---");
                            ActionDialog.showToast(BTUpdateActivity.this,true,"获取升级包失败");
                        }
                        loadDialog.dismiss();
                    }
                });

            }
        });
    }

}
