/*
 * Registration screen: it validates a phone number, verification code, password and agreement
 * checkbox, submits them, and hands the new account back to the caller as the activity result. The
 * get-code button posts to myHandler before the code request goes out, and myHandler locks the
 * phone field and starts the countdown. The phone check, code request and registration all report
 * to one shared callback, which tells them apart by request code and shows its toasts through
 * runOnUiThread. That callback also dismisses the loading dialog that regist opens. A second
 * checkbox switches the password field between clear and masked text.
 */
package com.app.smartbluetoothkey.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.activity.WebActivity;
import com.app.smartbluetoothkey.bean.ResultBean;
import com.app.smartbluetoothkey.dialog.ActionDialog;
import com.app.smartbluetoothkey.dialog.LoadDialog;
import com.app.smartbluetoothkey.net.HttpApi;
import com.app.smartbluetoothkey.okhttp.OkHttpWrapper;
import com.app.smartbluetoothkey.utils.GsonUtils;
import com.app.smartbluetoothkey.utils.VerifyUtils;
import com.app.smartbluetoothkey.widget.CountDownButton;

/**
 * 注册页面
 */
public class RegistActivity extends AppCompatActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
    private ImageView iv_back;
    private TextView tv_title;
    private EditText et_password,et_cellPhone,et_verifyCode;
    private CountDownButton bt_get;
    /**
     * Captured by regist() at submit time, so the success branch returns exactly the values that
     * were sent, even if the fields are edited while the request runs.
     */
    private String mCellPhone,mPassword;
    private CheckBox cb_agree;
    /**
     * Extra keys for the result intent. ResettingPasswordActivity returns its result under the
     * same keys, so a caller can read both screens alike.
     */
    public static final String EXTRA_ACCOUNTS = "accounts";
    public static final String EXTRA_PASSOWRD="passowrd";
    public static final String EXTRA_OTHER="other";
    /**
     * Opened only by regist(). Both registration outcomes and a failed request dismiss it.
     */
    private LoadDialog loadDialog;
    /**
     * Shared by the phone check, the code request and registration. Registration (10002) is
     * handled, a code request (10001) only when refused, and a failed request (-1) shows the
     * network message; other replies are ignored.
     */
    OkHttpWrapper.HttpResultCallBack mHttpResultCallBack = new OkHttpWrapper.HttpResultCallBack() {
        @Override
        public void httpResultCallBack(int code, String result, int flag) {
            Log.d("HttpResultCallBack","哈哈哈"+result);
            // Parsed before the request code is examined, so one ResultBean serves every branch. A
            // getCode() of 0 is treated as acceptance.
            final ResultBean resultBean = GsonUtils.jsonToResultBean(result);
            if(code == 10002){
                if(resultBean.getCode() == 0){//请求成功
                    // Reuses the launching intent as the result, so the caller receives the
                    // submitted phone and password. EXTRA_OTHER is always set to an empty string
                    // here.
                    Intent intent = getIntent();
                    intent.putExtra(EXTRA_ACCOUNTS,mCellPhone);
                    intent.putExtra(EXTRA_PASSOWRD,mPassword);
                    intent.putExtra(EXTRA_OTHER,"");
                    setResult(RESULT_OK,intent);
                    loadDialog.dismiss();
                    RegistActivity.this.finish();
                }else{//返回错误code和msg
                    // Posted to the UI thread because both the toast and the dialog touch views.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ActionDialog.showToast(RegistActivity.this,false,resultBean.getMsg());
                            loadDialog.dismiss();
                        }
                    });
                }
            }else if(code == 10001 && resultBean.getCode() != 0){
                // No code was sent: the phone field is unlocked so the number can be corrected.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActionDialog.showToast(RegistActivity.this,false,resultBean.getMsg());
                        et_cellPhone.setEnabled(true);
                    }
                });
            }else if(code == -1){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActionDialog.showToast(RegistActivity.this,false,"网络不给力，请稍后重试！");
                        loadDialog.dismiss();
                    }
                });
            }

        }
    };
    /**
     * Every message is handled the same way, whatever its what value. It locks the phone field and
     * starts a 30-second countdown on the get-code button. Only a refused code request enables the
     * field again.
     */
    private Handler myHandler = new Handler(){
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
        setContentView(R.layout.activity_regist);
        // init() must run after setContentView, because it looks up views in that layout.
        init();
    }

    private void init(){
        iv_back=findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_title=findViewById(R.id.tv_title);
        tv_title.setText("注册");
        et_cellPhone=findViewById(R.id.et_cellPhone);
        et_cellPhone.setOnClickListener(this);
        et_verifyCode=findViewById(R.id.et_verifyCode);
        et_password=findViewById(R.id.et_password);
        bt_get=findViewById(R.id.bt_get);
        cb_agree=findViewById(R.id.cb_agree);
        bt_get.setOnClickListener(this);
        findViewById(R.id.tv_protocol).setOnClickListener(this);
        findViewById(R.id.bt_regist).setOnClickListener(this);
        // This checkbox is separate from cb_agree. It only drives onCheckedChanged, which shows or
        // hides the password.
        CheckBox checkBox =findViewById(R.id.check_box_1);
        checkBox.setOnCheckedChangeListener(this);
        loadDialog = new LoadDialog(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches the back arrow, get-code, register and protocol views. Any other id falls
        // through with no action.
        switch (v.getId()){
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.bt_get:
                getVerifyCode();
                break;
            case R.id.bt_regist:
                regist();
                break;
            case R.id.tv_protocol:
                //跳转到协议网站
                Intent intent = new Intent(RegistActivity.this,WebActivity.class);
                intent.putExtra("title","协议内容");
                intent.putExtra("url","https://protocol.example:8800/static/html/protocol.html");
                startActivity(intent);
                break;
        }
    }
    /***
     * 验证手机号是否已经被注册
     */
    public void verifyCellPhone(){
        // Runs the same empty and format checks as getVerifyCode. The server's answer arrives at
        // the shared callback, whose branches act only on codes 10001, 10002 and -1.
        String cellPhone = et_cellPhone.getText().toString();
        if(VerifyUtils.isNull(cellPhone)){
            ActionDialog.showToast(RegistActivity.this,false,"请输入手机号");
            return;
        }
        if(!VerifyUtils.isCellPhone(cellPhone)){
            ActionDialog.showToast(RegistActivity.this,false,"手机号格式错误");
            return;
        }
        HttpApi.verifyCellPhone(this,cellPhone,mHttpResultCallBack);
    }
    /****
     * 获取验证码
     */
    public void getVerifyCode(){//发送验证码
        String cellPhone = et_cellPhone.getText().toString();
        if(VerifyUtils.isNull(cellPhone)){
            ActionDialog.showToast(RegistActivity.this,false,"请输入手机号");
            return;
        }
        if(!VerifyUtils.isCellPhone(cellPhone)){
            ActionDialog.showToast(RegistActivity.this,false,"手机号格式错误");
            return;
        }
        // Posted before the request, so the phone field locks and the 30-second countdown starts
        // at once without waiting for the reply. A later refusal re-enables only the field, not
        // the button.
        myHandler.sendEmptyMessage(1);
        HttpApi.getVerifyCode(this,cellPhone,mHttpResultCallBack);
    }
    /**
     * Checks inputs in the order phone, code, password, agreement; the first failure shows a toast
     * and returns with no request sent. For example, a valid phone with both code and password
     * empty stops at the code message.
     */
    public void regist(){
        mCellPhone = et_cellPhone.getText().toString();
        if(VerifyUtils.isNull(mCellPhone)){
            ActionDialog.showToast(RegistActivity.this,false,"请输入正确手机号");
            return;
        }
        if(!VerifyUtils.isCellPhone(mCellPhone)){
            ActionDialog.showToast(RegistActivity.this,false,"手机号格式错误");
            return;
        }
        String verifyCode = et_verifyCode.getText().toString();
        if(VerifyUtils.isNull(verifyCode)){
            ActionDialog.showToast(RegistActivity.this,false,"请输入验证码");
            return;
        }
        mPassword = et_password.getText().toString();
        if(VerifyUtils.isNull(mPassword)){
            ActionDialog.showToast(RegistActivity.this,false,"请输入密码");
            return;
        }
        if(!cb_agree.isChecked()){
            ActionDialog.showToast(RegistActivity.this,false,"请同意协议");
            return;
        }
        // Shown before the request goes out. The callback dismisses it on success, on a server
        // error and on a failed request.
        loadDialog.show();
        HttpApi.regist(RegistActivity.this,mCellPhone,mPassword,verifyCode,mHttpResultCallBack);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //如果选中，显示密码
        if(isChecked){
            et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }else{
            //否则隐藏密码
            et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        //光标移到文本末尾
        et_password.setSelection(et_password.getText().length());
    }
}
