/*
 * Shows the plate number and device code of a CarBean passed in the "carBean" extra and lets the
 * user open RechargeActivity for that device. init wires the views, then reads the extra; with no
 * bean it shows a toast and finishes, otherwise it fills the two text fields. A single onClick
 * dispatches back and recharge by view id, passing the device code as "carCode".
 */
package com.app.smartbluetoothkey.activity.about;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.activity.BaseActivity;
import com.app.smartbluetoothkey.bean.CarBean;
import com.app.smartbluetoothkey.dialog.ActionDialog;

public class EditCarActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_title,tv_num,tv_device;
    private ImageView iv_back;
    /**
     * Callers must put the CarBean under this key; init reads it back with getSerializableExtra.
     */
    public static final String EXTRA_CAR_BEAN = "carBean";
    private CarBean mCarBean;
    private Button bt_cz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_car);
        init();
    }

    private void init() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("车辆信息");
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_device = (TextView) findViewById(R.id.tv_device);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        bt_cz = (Button) findViewById(R.id.bt_cz);
        bt_cz.setOnClickListener(this);
        mCarBean = (CarBean) getIntent().getSerializableExtra(EXTRA_CAR_BEAN);
        // With no CarBean the screen closes instead of showing empty fields.
        if (mCarBean == null) {
            ActionDialog.showToast(EditCarActivity.this, false, "车辆异常");
            finish();
        } else {
            tv_num.setText(mCarBean.getCarNo());
            tv_device.setText(mCarBean.getCode());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_cz:
                //充值
                context.startActivity(new Intent(context, RechargeActivity.class)
                        .putExtra("carCode", mCarBean.getCode()));
                break;
        }
    }
}
