/*
 * Lets a user set a new password for the phone number passed in the "mCellPhone" extra.
 * findPassword checks that the new password is present, 6 to 20 characters long, and matched by
 * the repeat entry, showing a toast and stopping at the first failure. mHttpResultCallBack reacts
 * only to request code 10019. A "success" status returns the phone and new password to the caller
 * under RegistActivity's extra keys and closes the screen; any other status is logged and the
 * stored code is cleared.
 */
package com.app.smartbluetoothkey.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.bean.ResultBean;
import com.app.smartbluetoothkey.dialog.ActionDialog;
import com.app.smartbluetoothkey.okhttp.OkHttpWrapper;
import com.app.smartbluetoothkey.utils.GsonUtils;
import com.app.smartbluetoothkey.utils.VerifyUtils;

public class ResettingPasswordActivity extends AppCompatActivity implements View.OnClickListener{
    private ImageView iv_back;
    private TextView tv_title;
    /**
     * mPassword is what the result intent returns, so it must hold the value findPassword checked.
     */
    private String mCellPhone,mPassword,mVerifyCode,mPassword2;
    private EditText et_password,et_password2;
    private ActionDialog CommonDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetting_password);
        init();
    }
    public void init(){
        iv_back=findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_title=findViewById(R.id.tv_title);
        tv_title.setText("重置密码");
        et_password=findViewById(R.id.et_password);
        et_password2=findViewById(R.id.et_password2);
        findViewById(R.id.bt_ok).setOnClickListener(this);
        // Read once at setup; this is the account returned together with the new password.
        mCellPhone=getIntent().getStringExtra("mCellPhone");
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.bt_ok:
                findPassword();
                break;
        }
    }

    OkHttpWrapper.HttpResultCallBack mHttpResultCallBack = new OkHttpWrapper.HttpResultCallBack() {
        @Override
        public void httpResultCallBack(int code, String result, int flag) {
            // Other request codes are ignored. Unlike registration, success here is judged by the
            // status string rather than a numeric code.
            if(code == 10019){
                ResultBean resultBean = GsonUtils.jsonToResultBean(result);
                if("success".equals(resultBean.getStatus())){
                    Log.d("密码: ","修改成功");
                    // The launching intent carries the result back, so a caller reads it with the
                    // same keys as a registration result.
                    Intent intent = getIntent();
                    intent.putExtra(RegistActivity.EXTRA_ACCOUNTS,mCellPhone);
                    intent.putExtra(RegistActivity.EXTRA_PASSOWRD,mPassword);
                    setResult(RESULT_OK,intent);
                    ResettingPasswordActivity.this.finish();
                }else{
                    Log.d("密码: ","修改失败请重试");
                    mVerifyCode=null;
                }
            }

        }
    };
    /*****
     * 找回密码
     */
    public void findPassword(){
        mPassword = et_password.getText().toString();
        mPassword2 = et_password2.getText().toString();
        if(VerifyUtils.isNull(mPassword)){
            ActionDialog.showToast(ResettingPasswordActivity.this,false,"请输入新密码");
            return;
        }
        // The bounds are inclusive. For example, 5 characters are rejected, 6 and 20 are accepted,
        // and 21 is rejected.
        int length = mPassword.length();
        if(length < 6|| length > 20){
            ActionDialog.showToast(ResettingPasswordActivity.this,false,"新密码须为6-20位字符");
            return;
        }
        // The repeat is compared only after the first entry passes, so a mismatch message never
        // hides a length error.
        if(VerifyUtils.isNull(mPassword2)){
            ActionDialog.showToast(ResettingPasswordActivity.this,false,"请再次输入新密码");
            return;
        }else{
            if(!mPassword.equals(mPassword2)){
                ActionDialog.showToast(ResettingPasswordActivity.this,false,"两次输入的密码不一致");
                return;
            }
        }
    }
}
