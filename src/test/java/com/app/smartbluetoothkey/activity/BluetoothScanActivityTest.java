package com.app.smartbluetoothkey.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.app.AppDriver;
import com.app.smartbluetoothkey.car.CarStandIn;
import com.app.smartbluetoothkey.handle.SPHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothScanActivityTest {

    @Test
    public void scanFailsAfterItsTimeoutAndRetryConnects() throws Exception {
        Activity main = loggedIn("13900009001", "KEY9000001");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);   // the car is out of range
        main.findViewById(R.id.car_control_yhbb_ble_ll).performClick();
        Activity scan = AppDriver.follow(main);
        View success = scan.findViewById(R.id.layout_bluetooth_scan_success);
        View fail = scan.findViewById(R.id.layout_bluetooth_scan_fail);
        assertEquals(View.GONE, success.getVisibility());
        assertEquals(View.GONE, fail.getVisibility());
        AppDriver.idle(30000);
        assertEquals(View.VISIBLE, fail.getVisibility());

        scan.findViewById(R.id.but_cxlj).performClick();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        bluetooth(BluetoothAdapter.STATE_TURNING_OFF);
        bluetooth(BluetoothAdapter.STATE_OFF);
        AppDriver.idle(2000);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(scan).getNextStartedActivity().getAction());
        CarStandIn.install("KEY9000001");              // the user turns Bluetooth on near the car
        bluetooth(BluetoothAdapter.STATE_TURNING_ON);
        bluetooth(BluetoothAdapter.STATE_ON);
        AppDriver.idle(1000);
        assertEquals(View.VISIBLE, success.getVisibility());
        assertTrue(scan.isFinishing());
    }

    public static void bluetooth(int state) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, state));
        AppDriver.idle(0);
    }

    public static Activity loggedIn(String phone, String code) throws Exception {
        AppDriver.server();
        post("getVerifyCode", "phone=" + phone);
        post("regist", "phone=" + phone + "&password=pw9&verifyCode=" + AppDriver.server().smsCode(phone));
        String uid = post("login", "phone=" + phone + "&password=pw9").replaceAll(".*\"obj\":\"([^\"]*)\".*", "$1");
        SPHandler.putLoginInfo(uid, phone, "pw9");
        SPHandler.put("IsNoticeToUser", true);
        post("addCar", "uid=" + uid + "&code=" + code + "&carNo=A" + code);
        return AppDriver.launch();
    }

    private static String post(String name, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api.url") + "/api/" + name).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
