/*
 * Shows the activity_my layout and nothing more; onCreate only sets the content view, with no
 * listeners or data loading.
 */
package com.app.smartbluetoothkey.activity.about;

import android.os.Bundle;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.activity.BaseActivity;

public class SetCarShareTime extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);

    }
}
