/*
 * Checks the scan screen's failure and retry path in Robolectric. With Bluetooth on but no car
 * installed, the scan times out. The retry button then turns the adapter off and asks for it to be
 * enabled, and after the simulated STATE_ON the newly installed car is found and the screen
 * finishes.
 */
package com.app.smartbluetoothkey.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.view.View;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.app.AppDriver;
import com.app.smartbluetoothkey.car.CarStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothScanActivityTest {

    @Test
    public void scanFailsAfterItsTimeoutAndRetryConnects() throws Exception {
        AppDriver.signUp("13900009001", 0, "KEY9000001");
        Activity main = AppDriver.launchLoggedIn();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);   // the car is out of range
        main.findViewById(R.id.car_control_yhbb_ble_ll).performClick();
        Activity scan = AppDriver.follow(main);
        View success = scan.findViewById(R.id.layout_bluetooth_scan_success);
        View fail = scan.findViewById(R.id.layout_bluetooth_scan_fail);
        assertEquals(View.GONE, success.getVisibility());
        assertEquals(View.GONE, fail.getVisibility());
        // Thirty seconds of idle time is enough for the scan timeout to show the failure layout.
        AppDriver.idle(30000);
        assertEquals(View.VISIBLE, fail.getVisibility());

        // Retry switches the adapter off first; the state broadcasts that follow are sent through
        // AppDriver.bluetooth.
        scan.findViewById(R.id.but_cxlj).performClick();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        AppDriver.bluetooth(BluetoothAdapter.STATE_TURNING_OFF);
        AppDriver.bluetooth(BluetoothAdapter.STATE_OFF);
        AppDriver.idle(2000);
        // With Bluetooth off, the screen asks the system to enable it.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(scan).getNextStartedActivity().getAction());
        // The car is installed only now, so the second scan is the first one that can succeed.
        CarStandIn.install("KEY9000001");              // the user turns Bluetooth on near the car
        AppDriver.bluetooth(BluetoothAdapter.STATE_TURNING_ON);
        AppDriver.bluetooth(BluetoothAdapter.STATE_ON);
        AppDriver.idle(1000);
        assertEquals(View.VISIBLE, success.getVisibility());
        assertTrue(scan.isFinishing());
    }
}
