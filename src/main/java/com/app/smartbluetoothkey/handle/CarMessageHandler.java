/*
 * Shows the last car-command feedback in three TextViews and keeps it in shared preferences,
 * restoring it when constructed. updateMsg writes the name, the result and a timestamp to the
 * views and to preferences, then vibrates for 150 ms and shows a toast. It ignores calls that
 * arrive within 1600 ms of the last accepted one. Construct it on a looper thread, normally the UI
 * thread, of an activity whose layout has the three view IDs.
 */
package com.app.smartbluetoothkey.handle;

import android.app.Activity;
import android.os.Handler;
import android.widget.TextView;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.dialog.ActionDialog;
import com.app.smartbluetoothkey.utils.VibrateHelp;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 车辆指令反馈消息
 */
public class CarMessageHandler {

    private Activity activity;

    private TextView car_message_item_name;
    private TextView car_message_item_result;
    private TextView car_message_item_time;

    public CarMessageHandler(Activity activity) {

        this.activity = activity;

        car_message_item_name = activity.findViewById(R.id.car_message_item_name);
        car_message_item_result = activity.findViewById(R.id.car_message_item_result);
        car_message_item_time = activity.findViewById(R.id.car_message_item_time);

        String name = SPHandler.sSharedPreference.getString("CAR_ORDER_NAME_KEY", "");

        String result = SPHandler.sSharedPreference.getString("CAR_ORDER_RESULT_KEY", "");

        String time = SPHandler.sSharedPreference.getString("CAR_ORDER_TIME_KEY", "");

        // An empty stored name means nothing has been saved yet, so the views keep their layout
        // text.
        if (!"".equals(name)) {

            car_message_item_name.setText(name);
            car_message_item_result.setText(result);
            car_message_item_time.setText(time);
        }

    }

    /**
     * True for 1600 ms after an accepted update; it throttles updateMsg.
     */
    private boolean isShow = false;
    /**
     * Handler() binds to the looper of the constructing thread, so the reset runnable runs there.
     */
    private Handler myHandler = new Handler();

    public void updateMsg(String name, String result) {

        // Example: calls at 0 ms and 1000 ms leave the second dropped, and a call at 1700 ms is
        // accepted. Dropped calls change neither the views nor the preferences.
        if (isShow) {
            return;
        }else{
            isShow = true;
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isShow = false;
                }
            }, 1600);
        }

        car_message_item_name.setText(name);
        car_message_item_result.setText(result);

        // Minute precision, using the device's default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time = format.format(new Date());
        car_message_item_time.setText(time);

        SPHandler.mEditor.putString("CAR_ORDER_NAME_KEY", name);
        SPHandler.mEditor.putString("CAR_ORDER_RESULT_KEY", result);
        SPHandler.mEditor.putString("CAR_ORDER_TIME_KEY", time);
        // All three values are committed together, so the constructor restores a matching name,
        // result and time.
        SPHandler.mEditor.commit();

        VibrateHelp.vSimple(activity, 150);

        ActionDialog.showToast(activity,true,name+result);
    }
}
