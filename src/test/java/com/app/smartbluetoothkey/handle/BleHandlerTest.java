/*
 * Drives BleHandler and its helpers against Robolectric's Bluetooth shadows, CarStandIn and a
 * local HTTP page. The first test connects to the car, sends login and then unlock, and checks
 * both what the car received and what the listener heard. The other tests cover discovery staying
 * stopped after stop, the camera dialog shown with the location flag set, and a non-JSON seed
 * answer being reported as a failure.
 */
package com.app.smartbluetoothkey.handle;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.app.smartbluetoothkey.app.AppDriver;
import com.app.smartbluetoothkey.car.CarStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.app.smartbluetoothkey.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BleHandlerTest {

    @Test
    public void unlockIsReportedThroughTheCarsAnswer() throws Exception {
        // freshProcess nulls the BleHandler singleton and clears is_connect_success, so
        // getInstance below builds a handler with no state left from earlier tests.
        AppDriver.freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        SPHandler.init(app);
        SPHandler.put(SPHandler.KEY_USER_PHONE, "13800138000");
        // The car is installed under the same code that the scan asks for below.
        CarStandIn car = CarStandIn.install("KEY0000001");

        final List<BleHandler.BleConnectStatus> statuses = new ArrayList<BleHandler.BleConnectStatus>();
        final List<Integer> orders = new ArrayList<Integer>();
        BleHandler bleHandler = BleHandler.getInstance();
        bleHandler.init(app);
        // The listener records every status and order type, so the test compares the whole
        // sequence rather than only the last value.
        bleHandler.addBleHandlerListener(new BleHandler.BleHandlerListener() {
            @Override
            public void updateRssi(byte rssi) {
            }

            @Override
            public void updateAnswer(String msg) {
            }

            @Override
            public void updateStatus(BleHandler.BleConnectStatus isConnect) {
                statuses.add(isConnect);
            }

            @Override
            public void updateOrderStatus(int type) {
                orders.add(type);
            }
        });

        bleHandler.startScan("KEY0000001");
        shadowOf(Looper.getMainLooper()).idle();
        // After one looper pass there must be exactly one status, CONNECT_SUCCESS; a duplicate or
        // a failure would make the list differ.
        assertEquals(Collections.singletonList(BleHandler.BleConnectStatus.CONNECT_SUCCESS), statuses);
        assertEquals(car.getAddress(), bleHandler.getDevice_mac());

        // the screen logs in on connect; the answer to it is the first after notify, which the code does not report
        bleHandler.sendLogin();
        shadowOf(Looper.getMainLooper()).idle();
        bleHandler.sendUnlock();
        shadowOf(Looper.getMainLooper()).idle();

        // The car received two commands, in order: the login frame and then the unlock frame.
        assertEquals(Arrays.asList(0x01, 0x03), car.getReceivedIds());
        assertEquals(Collections.singletonList(3), orders);
    }

    @Test
    public void stoppedDiscoveryIsNotStartedAgain() {
        Application app = RuntimeEnvironment.getApplication();
        SPHandler.init(app);
        FastBleHandler bleHandler = FastBleHandler.getInstance();
        bleHandler.init(app);
        bleHandler.startScan("KEY0000002", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());

        // stopping cancels discovery, and the system then says it finished
        bleHandler.stop();
        // The finished broadcast is sent by hand; if the handler restarted discovery on it,
        // isDiscovering would be true again.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        bleHandler.destroy();
    }

    @Test
    public void refusedLocationStillAsksForTheCamera() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The app theme is set before AuthorityHandler builds its dialogs from this activity.
        activity.setTheme(R.style.AppTheme);
        SPHandler.init(activity);
        SPHandler.put("ACCESS_FINE_LOCATION", true);
        // With that flag stored as true, the latest dialog must still be the camera explanation,
        // which is read from the platform message view.
        AuthorityHandler.application(activity);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("扫描设备号需用到相机权限", message.getText().toString());
    }

    @Test
    public void seedAnsweredByAPageIsReportedAsFailed() throws Exception {
        // Port 0 lets the system choose a free port. Every path answers 200 with a six-byte body,
        // which matches the declared length.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 6);
            exchange.getResponseBody().write("<html>".getBytes());
            exchange.close();
        });
        page.start();
        // The old api.url is kept so the finally block can restore it, or clear it if none was
        // set, for the tests that follow.
        String url = System.getProperty("api.url");
        System.setProperty("api.url", "http://127.0.0.1:" + page.getAddress().getPort());
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            activity.setTheme(R.style.AppTheme);
            SPHandler.init(activity);
            final List<Boolean> results = new ArrayList<Boolean>();
            BleSeedHandler.queryBluetoothSeed(activity, "KEY0000003", results::add);
            // The answer arrives on another thread, so the main looper is run until the callback
            // has added a result.
            AppDriver.waitFor(() -> !results.isEmpty());
            assertEquals(Collections.singletonList(false), results);
        } finally {
            if (url == null) System.clearProperty("api.url"); else System.setProperty("api.url", url);
            page.stop(0);
        }
    }
}
