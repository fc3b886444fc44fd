/*
 * Entry screen that decides where the app goes next. On first launch it shows a notice dialog.
 * Choice 1 stores the IsNoticeToUser flag and continues at once; any other choice closes the
 * screen. Later launches skip the dialog and continue after 500 ms. The destination depends on the
 * package name and, for other packages, on whether a user id is saved.
 */
package com.app.smartbluetoothkey.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.activity.main.CarControlActivity;
import com.app.smartbluetoothkey.activity.main.YhbbCarControlActivity;
import com.app.smartbluetoothkey.activity.register.LoginActivity;
import com.app.smartbluetoothkey.activity.test.ProductTestingActivity;
import com.app.smartbluetoothkey.dialog.NoticeToUsersDialog;
import com.app.smartbluetoothkey.handle.SPHandler;
import com.app.smartbluetoothkey.net.HttpApi;

public class SplashActivity extends AppCompatActivity {

    private NoticeToUsersDialog noticeToUsersDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        noticeToUsersDialog = new NoticeToUsersDialog(this);
        noticeToUsersDialog.setClickListener(new NoticeToUsersDialog.ClickListener() {
            @Override
            public void onClick(int clickId) {
                // Only clickId 1 records the flag and moves on; every other id finishes the
                // activity without opening another screen.
                if (clickId == 1) {
                    SPHandler.put("IsNoticeToUser", true);
                    openNextScreen(0);
                } else {
                    finish();
                }
            }
        });
        if (!SPHandler.sSharedPreference.getBoolean("IsNoticeToUser", false)) {
            noticeToUsersDialog.show();
        } else {
            openNextScreen(500);
        }
    }

    private void openNextScreen(int time) {
        final String packageName = SplashActivity.this.getPackageName();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The test package points the static HttpApi.MAIN_API at another server, so every
                // later use of that field sees the new base. It then opens CarControlActivity,
                // while the product package opens ProductTestingActivity.
                if ("com.app.test.smartbluetoothkey".equals(packageName)) {
                    HttpApi.MAIN_API = "https://server.example";
                    Intent intent = new Intent(SplashActivity.this, CarControlActivity.class);
                    startActivity(intent);
                } else if ("com.app.test.product".equals(packageName)) {
                    Intent intent = new Intent(SplashActivity.this, ProductTestingActivity.class);
                    startActivity(intent);
                } else {
                    String uid = SPHandler.getUserId();
                    // An empty saved user id leads to LoginActivity; any other value goes straight
                    // to YhbbCarControlActivity.
                    Intent intent = "".equals(uid) ? new Intent(SplashActivity.this, LoginActivity.class)
                            : new Intent(SplashActivity.this, YhbbCarControlActivity.class);
                    startActivity(intent);
                }
                // The splash finishes after starting the next screen, so Back does not return to
                // it.
                finish();
            }
        }, time);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
