/*
 * Checks that when BleManager is asked to connect to a second address, it closes the GATT it
 * opened for the first. Robolectric's shadow devices are used to inspect that GATT.
 */
package com.app.smartbluetoothkey.ble;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.clj.fastble.data.BleDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BleManagerTest {

    @Test
    public void connectingAgainClosesTheEarlierGatt() {
        Application app = RuntimeEnvironment.getApplication();
        // The callback ignores both outcomes, since the test looks only at the GATT objects.
        BleManager.GattCallback callback = new BleManager.GattCallback() {
            @Override
            public void onConnectSuccess(BleDevice device) {
            }

            @Override
            public void onConnectFail() {
            }
        };
        BleManager.getInstance().init(app);
        BleManager.getInstance().connect("00:11:22:33:44:01", callback);
        BleManager.getInstance().connect("00:11:22:33:44:02", callback);
        // The first GATT opened for the first address must be marked closed once the second
        // connect has started.
        assertTrue(shadowOf(shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:01"))
                .getBluetoothGatts().get(0)).isClosed());
    }
}
