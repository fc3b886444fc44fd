/*
 * Runs the product test bench's firmware update end to end in Robolectric, against AppDriver's
 * server and a CarStandIn car. The test opens BTUpdateActivity from the bench, picks a device
 * category and the first server version, then starts the update. It waits on counts of frames the
 * car has received and on toasts, then checks that no verification-failure toast appears and that
 * a new version query reports the chosen number.
 */
package com.app.smartbluetoothkey.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.activity.test.BTUpdateActivity;
import com.app.smartbluetoothkey.app.AppDriver;
import com.app.smartbluetoothkey.car.CarStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.app.smartbluetoothkey.app.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 27 in the build com.app.test.product: the firmware update from the product test bench. */
@RunWith(RobolectricTestRunner.class)
public class BTUpdateProductBuildTest {

    @Test
    public void chosenVersionIsSentToTheCarInPackages() throws Exception {
        AppDriver.server();
        // The car is installed under the same device code the bench connects to, so its recorded
        // frames are the ones counted below.
        final CarStandIn car = CarStandIn.install("KEY1000027");
        Activity bench = ProductTestingProductBuildTest.connect("KEY1000027");
        bench.findViewById(R.id.tv_update_program).performClick();
        final Activity update = AppDriver.follow(bench);
        assertTrue(update instanceof BTUpdateActivity);
        assertEquals("当前蓝牙版本号：0000000001", text(update, R.id.tv_current_version));

        // the category, then the version list from the server; the first version's packages are fetched
        update.findViewById(R.id.select_device_type).performClick();
        ListView categories = AppDriver.popup().findViewById(R.id.dialog_list_lv);
        categories.performItemClick(null, 0, 0);
        // The version list is started from the Intent that the category choice queued, not by a
        // click.
        Intent pick = AppDriver.next();
        final Activity versions = AppDriver.start(pick);
        final ListView list = versions.findViewById(R.id.lv_version);
        // Blocks until the adapter shows two versions, so that the item click below has a row to
        // hit.
        AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        list.performItemClick(null, 0, 0);
        // The picked version's result is delivered to the update screen by hand, using the result
        // code and Intent that the version list set.
        shadowOf(update).receiveResult(pick, shadowOf(versions).getResultCode(), shadowOf(versions).getResultIntent());
        AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(update, R.id.tv_choice_package).equals("已选择升级包：0000000101");
            }
        });

        // update: the check, the three packages (each answered by the car), the finish frame
        update.findViewById(R.id.tv_update_now).performClick();
        // Waits until exactly 1, then 2, then 3 frames with command byte 0x73 have reached the
        // car.
        for (int i = 1; i <= 3; i++) {
            final int packages = i;
            AppDriver.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return count(car, 0x73) == packages;
                }
            });
        }
        AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "升级成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // the check was answered in time: its 3 s failure message never comes
        AppDriver.idle(3500);
        assertFalse(ShadowToast.showedToast("版本校验失败，请重试！"));
        // Asking for the version again must now show the chosen package's number.
        update.findViewById(R.id.tv_verdion_search).performClick();
        AppDriver.idle(500);
        assertEquals("当前蓝牙版本号：0000000101", text(update, R.id.tv_current_version));
    }

    /**
     * Counts the frames the car recorded whose fifth byte, at index 4, equals cmd.
     */
    private static int count(CarStandIn car, int cmd) {
        int n = 0;
        for (byte[] frame : car.getReceivedTestFrames()) {
            n += (frame[4] & 0xFF) == cmd ? 1 : 0;
        }
        return n;
    }
}
