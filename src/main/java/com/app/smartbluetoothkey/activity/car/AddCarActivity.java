/*
 * Adds a car to the user's account from a device code, a plate number and a chosen car model. The
 * device code can be typed or filled in from a QR scan that CaptureActivity returns. The model
 * comes back from CarBrandActivity as three ids and three names. addCar checks the inputs, shows
 * the loading dialog and posts the data through HttpApi.addCar. The shared callback parses the
 * reply and moves to the UI thread, where it dismisses the dialog and reports the outcome.
 */
package com.app.smartbluetoothkey.activity.car;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.activity.BaseActivity;
import com.app.smartbluetoothkey.bean.ResultBean;
import com.app.smartbluetoothkey.dialog.ActionDialog;
import com.app.smartbluetoothkey.dialog.LoadDialog;
import com.app.smartbluetoothkey.handle.Constant;
import com.app.smartbluetoothkey.net.HttpApi;
import com.app.smartbluetoothkey.okhttp.OkHttpWrapper;
import com.app.smartbluetoothkey.utils.GsonUtils;
import com.app.smartbluetoothkey.utils.VerifyUtils;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

/**
 * Adds a car: device code typed or scanned, plate number, and the model picked through
 * CarBrandActivity (brand, series, type). On success both car lists are told to reload and the
 * screen closes.
 */
public class AddCarActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes are told apart in onActivityResult, so the two values must differ.
     */
    private static final int REQUEST_SCAN = 500;
    private static final int REQUEST_CAR_MODEL = 100;

    private EditText et_device_code;
    private EditText et_car_no;
    private TextView tv_car_model;
    private LoadDialog loadDialog;
    /**
     * Set only by a car-model result. A null mTypeId means no model has been picked yet, and
     * addCar rejects that; the brand and series ids are not checked on their own.
     */
    private String mBrandId, mSeriesId, mTypeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car);
        et_device_code = findViewById(R.id.et_device_code);
        et_car_no = findViewById(R.id.et_car_no);
        tv_car_model = findViewById(R.id.tv_car_model);
        tv_car_model.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_scan).setOnClickListener(this);
        findViewById(R.id.tv_add).setOnClickListener(this);
        loadDialog = new LoadDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_scan:
                startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_SCAN);
                break;
            case R.id.tv_car_model:
                startActivityForResult(new Intent(this, CarBrandActivity.class), REQUEST_CAR_MODEL);
                break;
            case R.id.tv_add:
                addCar();
                break;
        }
    }

    private void addCar() {
        String deviceCode = et_device_code.getText().toString().trim();
        String carNo = et_car_no.getText().toString().trim();
        // Checks run in order: device code, then plate, then model. The first missing value shows
        // its prompt and returns before any request or dialog.
        if (VerifyUtils.isNull(deviceCode)) {
            ActionDialog.showToast(this, false, "请输入设备号");
            return;
        }
        if (VerifyUtils.isNull(carNo)) {
            ActionDialog.showToast(this, false, "请输入车牌号");
            return;
        }
        if (mTypeId == null) {
            ActionDialog.showToast(this, false, "请选择车型");
            return;
        }
        // The dialog stays up until the callback dismisses it on the UI thread, whatever the
        // outcome.
        loadDialog.show();
        HttpApi.addCar(this, mHttpResultCallBack, deviceCode, carNo, mBrandId, mSeriesId, mTypeId);
    }

    private OkHttpWrapper.HttpResultCallBack mHttpResultCallBack = new OkHttpWrapper.HttpResultCallBack() {
        @Override
        public void httpResultCallBack(final int what, String serverResult, int flag) {
            // Parsing happens before the move to the UI thread; on what == -1 the parsed bean is
            // not looked at.
            final ResultBean resultBean = GsonUtils.jsonToResultBean(serverResult);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadDialog.dismiss();
                    // what == -1 is treated as a network failure. Otherwise code 0 is success, and
                    // any other code shows the server's own message.
                    if (what == -1) {
                        ActionDialog.showToast(AddCarActivity.this, false, "网络不给力，请稍后重试！");
                    } else if (resultBean.getCode() == 0) {
                        ActionDialog.showToast(AddCarActivity.this, true, "添加成功");
                        // 通知我的车辆页与控车页刷新车辆列表
                        sendBroadcast(new Intent(Constant.MY_CAR_UPDATE_CAR_LIST));
                        sendBroadcast(new Intent(Constant.UPDATE_CAR_LIST));
                        // Finishes only after both broadcasts are sent, so the list screens get
                        // their refresh signal even though this screen closes.
                        finish();
                    } else {
                        ActionDialog.showToast(AddCarActivity.this, false, resultBean.getMsg());
                    }
                }
            });
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result changes nothing, so an earlier device code or model choice
        // is kept.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_SCAN) {
            Bundle bundle = data.getExtras();
            // Only result_type 1 fills the device code with the decoded text. Missing extras or
            // any other type show the decode-failure toast instead.
            if (bundle != null && bundle.getInt("result_type") == 1) {
                et_device_code.setText(bundle.getString("result_string"));
            } else {
                ActionDialog.showToast(this, false, "解析二维码失败");
            }
        } else if (requestCode == REQUEST_CAR_MODEL) {
            // The one result intent is read with key constants from all three picker screens,
            // brand, series and type.
            mBrandId = data.getStringExtra(CarBrandActivity.EXTRA_BRAND_ID);
            mSeriesId = data.getStringExtra(CarSeriesActivity.EXTRA_SERIES_ID);
            mTypeId = data.getStringExtra(CarTypeActivity.EXTRA_TYPE_ID);
            // The label joins the three names with single spaces; an absent name appears as the
            // text "null".
            tv_car_model.setText(data.getStringExtra(CarBrandActivity.EXTRA_BRAND_NAME) + " "
                    + data.getStringExtra(CarSeriesActivity.EXTRA_SERIES_NAME) + " "
                    + data.getStringExtra(CarTypeActivity.EXTRA_TYPE_NAME));
        }
    }
}
