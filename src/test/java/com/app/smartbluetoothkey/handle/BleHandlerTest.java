package com.app.smartbluetoothkey.handle;

import android.app.Application;
import android.os.Looper;

import com.app.smartbluetoothkey.app.AppDriver;
import com.app.smartbluetoothkey.car.CarStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BleHandlerTest {

    @Test
    public void unlockIsReportedThroughTheCarsAnswer() throws Exception {
        AppDriver.freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        SPHandler.init(app);
        SPHandler.put(SPHandler.KEY_USER_PHONE, "13800138000");
        CarStandIn car = CarStandIn.install("KEY0000001");

        final List<BleHandler.BleConnectStatus> statuses = new ArrayList<BleHandler.BleConnectStatus>();
        final List<Integer> orders = new ArrayList<Integer>();
        BleHandler bleHandler = BleHandler.getInstance();
        bleHandler.init(app);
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
        assertEquals(Collections.singletonList(BleHandler.BleConnectStatus.CONNECT_SUCCESS), statuses);
        assertEquals(car.getAddress(), bleHandler.getDevice_mac());

        // the screen logs in on connect; the answer to it is the first after notify, which the code does not report
        bleHandler.sendLogin();
        shadowOf(Looper.getMainLooper()).idle();
        bleHandler.sendUnlock();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(0x01, 0x03), car.getReceivedIds());
        assertEquals(Collections.singletonList(3), orders);
    }
}
