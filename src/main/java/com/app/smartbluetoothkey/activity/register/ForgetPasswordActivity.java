/*
 * Resets an account password from a phone number, an SMS code and a new password. On success, the
 * phone and new password go back to the caller as RESULT_OK extras. getVerifyCode and findPassword
 * each re-check the phone field with VerifyUtils before calling HttpApi. getVerifyCode also locks
 * the phone field and starts the bt_get countdown through myHandler. mCellPhone and newPwd are
 * kept as fields so the asynchronous reply callback can put them into the result intent.
 */
package com.app.smartbluetoothkey.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.bean.ResultBean;
import com.app.smartbluetoothkey.dialog.ActionDialog;
import com.app.smartbluetoothkey.dialog.LoadDialog;
import com.app.smartbluetoothkey.net.HttpApi;
import com.app.smartbluetoothkey.okhttp.OkHttpWrapper;
import com.app.smartbluetoothkey.utils.GsonUtils;
import com.app.smartbluetoothkey.utils.VerifyUtils;
import com.app.smartbluetoothkey.widget.CountDownButton;

public class ForgetPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * These are result keys. Their values must match the literal "accounts" and "passowrd" keys
     * that LoginActivity reads in its REQUEST_REGIST branch.
     */
    public static final String EXTRA_ACCOUNTS = "accounts";
    public static final String EXTRA_PASSOWRD = "passowrd";
    private EditText et_cellPhone, et_password, et_verifyCode;
    private CountDownButton bt_get;
    private LoadDialog loadDialog;
    private ActionDialog CommonDialog;
    private ImageView iv_back;
    private TextView tv_title;
    private String mCellPhone,newPwd;

    /**
     * Any message, whatever its what value, disables phone editing and starts the countdown on
     * bt_get with 30. sendEmptyMessage routes the call through the thread that created this
     * handler.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            et_cellPhone.setEnabled(false);
            bt_get.setCountDown(30);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        init();
    }

    public void init() {
        et_cellPhone = (EditText) findViewById(R.id.et_cellPhone);
        et_cellPhone.setOnClickListener(this);
        et_verifyCode = (EditText) findViewById(R.id.et_verifyCode);
        bt_get = (CountDownButton) findViewById(R.id.bt_get);
        et_password = (EditText) findViewById(R.id.et_password);
        bt_get.setOnClickListener(this);
        findViewById(R.id.bt_ok).setOnClickListener(this);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("忘记密码");

        loadDialog = new LoadDialog(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks on views without a case here, such as et_cellPhone, do nothing.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_get:
                getVerifyCode();
                break;
            case R.id.bt_ok:
                findPassword();
                break;
        }
    }

    /**
     * 验证手机号是否被注册
     */
    public void verifyCellPhone() {
        String cellPhone = et_cellPhone.getText().toString();
        //手机号
        if (VerifyUtils.isNull(cellPhone)) {
            ActionDialog.showToast(this, false, "请输入手机号");
            return;
        }
        if (!VerifyUtils.isCellPhone(cellPhone)) {
            ActionDialog.showToast(this, false, "手机号格式错误");
            return;
        }
        HttpApi.verifyCellPhone(this, cellPhone, new OkHttpWrapper.HttpResultCallBack() {
            @Override
            public void httpResultCallBack(int what, String serverResult, int flag) {
            }
        });
    }

    /**
     * 忘记密码，修改密码
     */
    public void findPassword() {
        // The checks run in this order: phone empty, phone format, code empty, new password empty.
        // The first check that fails shows a toast and returns without sending a request.
        mCellPhone = et_cellPhone.getText().toString();
        //手机号
        if (VerifyUtils.isNull(mCellPhone)) {
            ActionDialog.showToast(this, false, "请输入手机号");
            return;
        }
        if (!VerifyUtils.isCellPhone(mCellPhone)) {
            ActionDialog.showToast(this, false, "手机号格式错误");
            return;
        }
        String verifyCode = et_verifyCode.getText().toString();
        //验证码
        if (VerifyUtils.isNull(verifyCode)) {
            ActionDialog.showToast(this, false, "请输入验证码");
            return;
        }
        newPwd = et_password.getText().toString();
        //新密码
        if (VerifyUtils.isNull(newPwd)) {
            ActionDialog.showToast(this, false, "请输入新密码");
            return;
        }
        // Success is decided only by ResultBean code 0. On success, the launching intent is reused
        // as the result with mCellPhone, newPwd and an empty "other" extra. On failure, the server
        // message is shown on the UI thread.
        HttpApi.findPassword(this, new OkHttpWrapper.HttpResultCallBack() {
            @Override
            public void httpResultCallBack(int what, String serverResult, int flag) {
                final ResultBean resultBean = GsonUtils.jsonToResultBean(serverResult);
                if (resultBean.getCode() == 0) {
                    Intent intent = getIntent();
                    intent.putExtra(EXTRA_ACCOUNTS, mCellPhone);
                    intent.putExtra(EXTRA_PASSOWRD, newPwd);
                    intent.putExtra("other","");
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ActionDialog.showToast(ForgetPasswordActivity.this, false, resultBean.getMsg());
                            loadDialog.dismiss();
                        }
                    });
                }
            }
        }, mCellPhone, verifyCode, newPwd);
    }

    /**
     * 获取手机验证码
     */
    public void getVerifyCode() {
        // Validates only the phone, in the same way as findPassword. The countdown starts before
        // the request is sent, and the reply is ignored, so the countdown runs even if the request
        // fails.
        String cellPhone = et_cellPhone.getText().toString();
        //手机号
        if (VerifyUtils.isNull(cellPhone)) {
            ActionDialog.showToast(this, false, "请输入手机号");
            return;
        }
        if (!VerifyUtils.isCellPhone(cellPhone)) {
            ActionDialog.showToast(this, false, "手机号格式错误");
            return;
        }
        // The value 1 has no meaning to myHandler, which reacts the same way to any message.
        myHandler.sendEmptyMessage(1);
        HttpApi.getVerifyCode(this, cellPhone, new OkHttpWrapper.HttpResultCallBack() {
            @Override
            public void httpResultCallBack(int what, String serverResult, int flag) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK && data != null) {
                    Intent intent = getIntent();
                    intent.putExtra(EXTRA_ACCOUNTS, data.getStringExtra(EXTRA_ACCOUNTS));
                    intent.putExtra(EXTRA_PASSOWRD, data.getStringExtra(EXTRA_PASSOWRD));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }
}
