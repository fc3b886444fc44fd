package com.app.smartbluetoothkey.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.activity.main.CarControlActivity;
import com.app.smartbluetoothkey.app.AppDriver;
import com.app.smartbluetoothkey.car.CarStandIn;
import com.app.smartbluetoothkey.handle.BleHandler;
import com.app.smartbluetoothkey.handle.BleSeedHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 25, built as com.app.test.smartbluetoothkey: the start opens CarControlActivity. */
@RunWith(RobolectricTestRunner.class)
public class CarControlTestBuildTest {

    @Test
    public void scannedCodeConnectsAndHeldButtonsCommandTheCar() throws Exception {
        AppDriver.server();
        final CarStandIn car = CarStandIn.install("KEY1000025");
        final Activity screen = agreeAndStart();
        assertTrue(screen instanceof CarControlActivity);

        // no code stored yet: the code dialog asks for one; scan it (the scanner stand-in takes the text)
        View word = ShadowApplication.getInstance().getLatestPopupWindow().getContentView();
        word.findViewById(R.id.word_command_scan).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity capture = AppDriver.start(scan);
        LinearLayout form = (LinearLayout) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("KEY1000025");
        form.getChildAt(2).performClick();
        shadowOf(screen).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("KEY1000025", ((EditText) word.findViewById(R.id.word_command_edt)).getText().toString());

        // submit: the seed from the server, then the scan screen connects to the car and closes
        word.findViewById(R.id.word_command_submit).performClick();
        AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !BleSeedHandler.getSeed().isEmpty();
            }
        });
        Activity scanning = AppDriver.follow(screen);
        System.out.println("SCANNING " + scanning + " " + scanning.isFinishing() + " " + BleHandler.is_connect_success);
        AppDriver.idle(3000);
        System.out.println("SCANNING " + scanning + " " + scanning.isFinishing() + " " + BleHandler.is_connect_success);

        // signal strength
        car.sendRssi(60);
        AppDriver.idle(100);
        assertEquals("60", ((TextView) screen.findViewById(R.id.car_control_ble_db)).getText().toString());

        // hold unlock: after the hold the confirm dialog; confirmed, the car's answer shows the result line
        for (int i = 0; i < 2; i++) {
            hold(screen.findViewById(R.id.iv_carControl1));
            View confirm = ShadowApplication.getInstance().getLatestPopupWindow().getContentView();
            confirm.findViewById(R.id.bt_hintRight).performClick();
            AppDriver.idle(2000);
            System.out.println("IDS " + car.getReceivedIds() + " " + ((TextView) screen.findViewById(R.id.car_message_item_name)).getText()
                    + ((TextView) screen.findViewById(R.id.car_message_item_result)).getText() + " toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void hold(View button) {
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
        AppDriver.idle(2100);
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
    }

    // first run: the notice to users, agreed; returns the screen the start routes to
    static Activity agreeAndStart() {
        Activity splash = AppDriver.launch();
        Dialog notice = ShadowDialog.getLatestDialog();
        ((CheckBox) notice.findViewById(R.id.cb_agree)).setChecked(true);
        notice.findViewById(R.id.agree_tv).performClick();
        return AppDriver.follow(splash);
    }
}
