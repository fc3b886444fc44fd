package com.app.smartbluetoothkey.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.activity.main.CarControlActivity;
import com.app.smartbluetoothkey.app.AppDriver;
import com.app.smartbluetoothkey.car.CarStandIn;
import com.app.smartbluetoothkey.handle.BleHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static com.app.smartbluetoothkey.app.AppDriver.next;
import static com.app.smartbluetoothkey.app.AppDriver.popup;
import static com.app.smartbluetoothkey.app.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 25 in the build com.app.test.smartbluetoothkey: the start opens CarControlActivity. */
@RunWith(RobolectricTestRunner.class)
public class CarControlTestBuildTest {

    @Test
    public void scannedCodeConnectsAndHeldButtonsCommandTheCar() throws Exception {
        AppDriver.server();
        CarStandIn car = CarStandIn.install("KEY1000025");
        final Activity screen = agreeAndStart();
        assertTrue(screen instanceof CarControlActivity);

        // no code stored: the code dialog asks for one; scan it (the scanner stand-in takes it typed)
        View word = popup();
        word.findViewById(R.id.word_command_scan).performClick();
        Activity capture = scan("KEY1000025");
        shadowOf(screen).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(),
                shadowOf(capture).getResultIntent());
        word.findViewById(R.id.word_command_submit).performClick();

        // the seed from the server, then the scan screen connects to the car and closes
        AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        Activity scanning = AppDriver.follow(screen);
        assertTrue(scanning instanceof BluetoothScanActivity);
        AppDriver.idle(3000);
        assertTrue(scanning.isFinishing() && BleHandler.is_connect_success);

        car.sendRssi(60);
        AppDriver.idle(100);
        assertEquals("60", text(screen, R.id.car_control_ble_db));

        // held buttons, confirmed: unlock, then lock; no login went out, so the car's answer to the first
        // command after the link comes up shows its result line too
        command(screen, R.id.iv_carControl1);
        assertEquals("解锁命令执行成功", text(screen, R.id.car_message_item_name) + text(screen, R.id.car_message_item_result));
        command(screen, R.id.iv_carControl4);
        assertEquals(Arrays.asList(0x03, 0x02), car.getReceivedIds());
        assertEquals("上锁命令执行成功", text(screen, R.id.car_message_item_name) + text(screen, R.id.car_message_item_result));
    }

    // first run: the notice to users, agreed; returns the screen the start routes to
    static Activity agreeAndStart() {
        Activity splash = AppDriver.launch();
        Dialog notice = ShadowDialog.getLatestDialog();
        ((CheckBox) notice.findViewById(R.id.cb_agree)).setChecked(true);
        notice.findViewById(R.id.agree_tv).performClick();
        return AppDriver.follow(splash);
    }

    // the scanner opened last, with the code typed in and confirmed
    static Activity scan(String code) {
        Activity capture = AppDriver.start(next());
        ViewGroup form = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText(code);
        form.getChildAt(2).performClick();
        return capture;
    }

    private static void command(Activity screen, int button) {
        View v = screen.findViewById(button);
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
        AppDriver.idle(2100);
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        popup().findViewById(R.id.bt_hintRight).performClick();
        AppDriver.idle(1000);
    }
}
