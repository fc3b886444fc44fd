/*
 * Shows a fixed screen titled for vehicle state, with a back arrow that finishes it; no data is
 * loaded.
 */
package com.app.smartbluetoothkey.activity.about;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.activity.BaseActivity;

public class CarState extends BaseActivity {

	private TextView tv_title;
	private ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_state);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("车辆状态");

		// The back arrow only finishes the activity, returning to whatever started it.
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
