/*
 * Base for the app's screens: registers each activity with the ActivityManager singleton on
 * creation and removes it on destruction. It also keeps a Context for subclasses.
 */
package com.app.smartbluetoothkey.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.app.smartbluetoothkey.manager.ActivityManager;

public class BaseActivity extends AppCompatActivity {
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addAtivity(this);
        this.context=this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().removeAtivity(this);
    }
}
