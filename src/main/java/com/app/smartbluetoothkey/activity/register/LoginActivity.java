/*
 * Phone login screen. It prefills the phone and password saved by SPHandler, requires the
 * agreement toggle, validates the input and sends HttpApi.login. The reply either stores the login
 * through SPHandler.putLoginInfo and opens YhbbCarControlActivity, or shows the server message.
 * Registration and password reset are started for a result, and the phone and password they return
 * are written back into the fields so the user can log in straight away. isAgree starts false on
 * every launch and is the only check on the agreement.
 */
package com.app.smartbluetoothkey.activity.register;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.activity.WebActivity;
import com.app.smartbluetoothkey.activity.main.YhbbCarControlActivity;
import com.app.smartbluetoothkey.bean.ResultBean;
import com.app.smartbluetoothkey.dialog.ActionDialog;
import com.app.smartbluetoothkey.dialog.LoadDialog;
import com.app.smartbluetoothkey.handle.SPHandler;
import com.app.smartbluetoothkey.net.HttpApi;
import com.app.smartbluetoothkey.okhttp.OkHttpWrapper;
import com.app.smartbluetoothkey.utils.GsonUtils;
import com.app.smartbluetoothkey.utils.VerifyUtils;

/**
 * 手机端登录
 */

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    public static final int TAG_LOGIN = 10003;

    private EditText et_cellPhone, et_password;
    private TextView tv_forget, tv_regist;
    private Button bt_login;

    DrawerLayout drawerLayout;
    private ImageView cb_agree;
    private LoadDialog loadDialog;
    private ActionDialog CommonDialog;
    /**
     * onActivityResult uses these request codes to tell which child screen answered.
     */
    private final int REQUEST_REGIST = 100;
    private final int REQUEST_FIND_PASSWORD = 200;

    private String mCellPhone, mPassword, mType, mOpenID, mNickName, mHeader,mToken;
    /**
     * Each tap on cb_agree flips this flag and swaps the image to match. login refuses to continue
     * while it is false.
     */
    private boolean isAgree = false;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
        initData();
    }

    private void init() {
        et_cellPhone = (EditText) findViewById(R.id.et_cellPhone);//账号
        et_password = (EditText) findViewById(R.id.et_password);//密码
        bt_login = (Button) findViewById(R.id.bt_login);
        tv_forget = (TextView) findViewById(R.id.tv_forget);
        tv_regist = (TextView) findViewById(R.id.tv_regist);
        cb_agree = (ImageView) findViewById(R.id.cb_agree);//同意协议的多选框
        bt_login.setOnClickListener(this);
        tv_forget.setOnClickListener(this);
        tv_regist.setOnClickListener(this);
        findViewById(R.id.tv_protocol).setOnClickListener(this);//协议
        loadDialog = new LoadDialog(this);
        cb_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isAgree = !isAgree;
                if (isAgree) {
                    cb_agree.setImageResource(R.drawable.checked_true);
                } else {
                    cb_agree.setImageResource(R.drawable.checked_false);

                }
            }
        });



    }
    public void initData() {
        CheckBox checkBox = (CheckBox) findViewById(R.id.check_box_1);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override//选中密码输入框，点击小眼睛显示当前密码
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text and unchecked masks it. setSelection
                // then keeps the cursor at the end of the text.
                if (isChecked) {
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                et_password.setSelection(et_password.getText().length());
            }
        });
        SharedPreferences sharedPreferences=SPHandler.sSharedPreference;//SPHandler.putLoginInfo 保存的上次登录
        // Empty strings are used when nothing is saved, which leaves both fields blank.
        String user_num=sharedPreferences.getString(SPHandler.KEY_USER_PHONE,"");
        String password=sharedPreferences.getString(SPHandler.KEY_USER_PASSWORD,"");
        et_cellPhone.setText(user_num);
        et_password.setText(password);

        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);


    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forget:
                startActivityForResult(new Intent(this, ForgetPasswordActivity.class), REQUEST_FIND_PASSWORD);
                break;
            case R.id.tv_regist:
                startActivityForResult(new Intent(this, RegistActivity.class), REQUEST_REGIST);
                break;
            case R.id.tv_protocol:
                // The extra names "title" and "url" are the same strings as WebControlActivity's
                // EXTRA_TITLE and EXTRA_URL. No result is awaited.
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("title", "协议内容");
                intent.putExtra("url", "https://app.example:8800/static/html/protocol.html");
                startActivity(intent);
                break;
            case R.id.bt_login:
                login();
                break;
        }
    }

    private void login() {
        // The checks run in this order: agreement, phone empty, phone shorter than 11 characters,
        // password empty. Only a length floor is checked, so a 10-digit entry such as "1380000000"
        // is rejected, while any 11 or more characters pass.
        if (!isAgree) {
            ActionDialog.showToast(this, false, "请同意协议");
            return;
        }
        mCellPhone = et_cellPhone.getText().toString();
        //手机号
        if (VerifyUtils.isNull(mCellPhone)) {
            ActionDialog.showToast(this, false, "请输入手机号");
            return;
        }
        if (mCellPhone.length() < 11) {
            ActionDialog.showToast(this, false, "请输入正确的用户名");
            return;
        }
        mPassword = et_password.getText().toString();
        //密码
        if (VerifyUtils.isNull(mPassword)) {
            ActionDialog.showToast(this, false, "请输入密码");
            return;
        }
        // The loading dialog is shown just before the request and dismissed in each branch of
        // mHttpResultCallBack.
        loadDialog.show();
        HttpApi.login(this, mCellPhone, mPassword, mHttpResultCallBack);

    }

    OkHttpWrapper.HttpResultCallBack mHttpResultCallBack = new OkHttpWrapper.HttpResultCallBack() {
        @Override
        public void httpResultCallBack(int what, String serverResult, int flag) {
            Log.d("HttpResultCallBack", "" + what);
            // A what of -1 is treated as a network failure and stops before the reply is parsed.
            if (what==-1){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActionDialog.showToast(LoginActivity.this, false, "网络不给力，请稍后重试！");
                        loadDialog.dismiss();
                    }
                });
                return;
            }
            final ResultBean resultBean = GsonUtils.jsonToResultBean(serverResult);
            // Code 0 means success. obj is cast to String and saved with the phone and password
            // exactly as typed, which is what initData reads back on the next launch.
            if (resultBean.getCode() == 0) {
                SPHandler.putLoginInfo((String) resultBean.getObj(),mCellPhone,mPassword);//保存登录信息
                startActivity(new Intent(LoginActivity.this, YhbbCarControlActivity.class));
                loadDialog.dismiss();
                finish();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActionDialog.showToast(LoginActivity.this, false, resultBean.getMsg());
                        loadDialog.dismiss();
                    }
                });
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled or failed child screen changes nothing.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            // The fields are filled from the registration result. A non-empty "other" extra sends
            // the user on to password reset, whose own result then arrives in the
            // REQUEST_FIND_PASSWORD branch.
            case REQUEST_REGIST:
                et_cellPhone.setText(intent.getStringExtra("accounts"));
                // The cursor is moved to the end of the filled-in phone number.
                et_cellPhone.setSelection(et_cellPhone.getText().length());
                et_password.setText(intent.getStringExtra("passowrd"));
                String oldPwd = intent.getStringExtra("other");
                if (oldPwd != null && oldPwd.length() > 0) {
                    startActivityForResult(new Intent(this, ForgetPasswordActivity.class), REQUEST_FIND_PASSWORD);
                }
                break;
            case REQUEST_FIND_PASSWORD:
                // ForgetPasswordActivity's constants hold the same "accounts" and "passowrd"
                // strings that are read literally in the branch above.
                et_cellPhone.setText(intent.getStringExtra(ForgetPasswordActivity.EXTRA_ACCOUNTS));
                et_cellPhone.setSelection(et_cellPhone.getText().length());
                et_password.setText(intent.getStringExtra(ForgetPasswordActivity.EXTRA_PASSOWRD));
                break;

        }
    }

}
