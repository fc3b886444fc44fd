/*
 * Launches the app as a logged-in user with a bound car and checks that the Bluetooth link comes
 * up. It also checks that the service the app starts runs in the foreground with its notification
 * text, and that system Bluetooth state broadcasts set and clear Constant.IS_BREAK_BLE and drop
 * and restore the link.
 */
package com.app.smartbluetoothkey.service;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.app.smartbluetoothkey.app.AppDriver;
import com.app.smartbluetoothkey.car.CarStandIn;
import com.app.smartbluetoothkey.handle.BleHandler;
import com.app.smartbluetoothkey.handle.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BleServiceTest {

    @Test
    public void mainScreenKeepsTheLinkInTheForegroundAndFollowsBluetooth() throws Exception {
        CarStandIn.install("KEY9000002");
        // Zero paid days, so no payment is set for the bound car.
        AppDriver.signUp("13900009002", 0, "KEY9000002");
        AppDriver.launchLoggedIn();
        AppDriver.idle(3000);
        assertTrue(BleHandler.getInstance().IsConnectSuccess());

        // The service the app asked to start is built from that same intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());   // the phone plays media
        BleService service = Robolectric.buildService(BleService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("正在后台运行", notification.extras.getString(Notification.EXTRA_TEXT));

        // Each broadcast gets a zero-length looper pass. After the off state the link is given ten
        // seconds to drop, and after the on state one second to link again.
        AppDriver.bluetooth(BluetoothAdapter.STATE_TURNING_OFF);
        assertTrue(Constant.IS_BREAK_BLE);
        AppDriver.bluetooth(BluetoothAdapter.STATE_OFF);
        AppDriver.idle(10000);
        assertFalse(BleHandler.getInstance().IsConnectSuccess());
        AppDriver.bluetooth(BluetoothAdapter.STATE_TURNING_ON);
        assertFalse(Constant.IS_BREAK_BLE);
        AppDriver.bluetooth(BluetoothAdapter.STATE_ON);
        AppDriver.idle(1000);
        assertTrue(BleHandler.getInstance().IsConnectSuccess());
    }
}
