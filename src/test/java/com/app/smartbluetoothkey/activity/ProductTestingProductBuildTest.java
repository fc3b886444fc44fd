package com.app.smartbluetoothkey.activity;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.activity.test.DbChartActivity;
import com.app.smartbluetoothkey.activity.test.ProductTestingActivity;
import com.app.smartbluetoothkey.app.AppDriver;
import com.app.smartbluetoothkey.car.CarStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 26 in the build com.app.test.product: the start opens ProductTestingActivity. */
@RunWith(RobolectricTestRunner.class)
public class ProductTestingProductBuildTest {

    /**
     * Each pair is an order's input field and its send button. The first test pairs entry i with
     * typed[i], so both arrays must keep the same length and order.
     */
    private static final int[][] ORDERS = {{R.id.et_order1, R.id.tv_send_order1}, {R.id.et_order2, R.id.tv_send_order2},
            {R.id.et_order3, R.id.tv_send_order3}, {R.id.et_order4, R.id.tv_send_order4}, {R.id.et_order5, R.id.tv_send_order5}};

    @Test
    public void scannedNameConnectsAndOrdersAreAnswered() throws Exception {
        AppDriver.server();
        CarStandIn car = CarStandIn.install("KEY1000026");
        Activity screen = connect("KEY1000026");
        assertEquals("KEY1000026", ((TextView) screen.findViewById(R.id.tv_title_btname)).getText().toString());

        // the five order fields (the fourth is framed as 55aa LEN payload SUM), each reply listed
        String[] typed = {"55aa00023335", "55aa00023032", "55aa00023133", "3234", "55aa00023335"};
        for (int i = 0; i < ORDERS.length; i++) {
            ((EditText) screen.findViewById(ORDERS[i][0])).setText(typed[i]);
            screen.findViewById(ORDERS[i][1]).performClick();
            AppDriver.idle(500);
        }
        // Frame 3 is the fourth order, typed as the bare payload 3234. Its byte 4 must be 0x32,
        // the first payload byte, which is where the fully typed orders carry theirs after
        // 55aa0002.
        assertEquals(0x32, car.getReceivedTestFrames().get(3)[4]);
        List<String> rows = rows(screen);
        // Ten rows after five orders. Rows are read from the adapter, so this counts items, not
        // laid-out views.
        assertEquals(10, rows.size());
        assertTrue(rows.get(1).startsWith("回复 ") && rows.get(1).endsWith("55aa0007b30000000001bb"));

        car.sendRssi(70);
        AppDriver.idle(100);
        assertEquals("70", ((TextView) screen.findViewById(R.id.tv_db_value)).getText().toString());
        screen.findViewById(R.id.tv_db_detail).performClick();
        // Only the class of the started intent is checked; the chart screen itself is never built.
        assertEquals(DbChartActivity.class.getName(), AppDriver.next().getComponent().getClassName());
        AppDriver.idle(100);
        // Clearing empties the list, so the time check's rows below are read from a list that
        // starts again at index 0.
        screen.findViewById(R.id.tv_clear_data).performClick();
        assertEquals(0, rows(screen).size());
        AppDriver.idle(100);

        // the time check: the car's 84 answer is listed and answered with 86 two seconds later
        screen.findViewById(R.id.tv_time_check).performClick();
        // 2500 ms covers the two-second wait before the 86 frame goes out, with a margin.
        AppDriver.idle(2500);
        List<byte[]> frames = car.getReceivedTestFrames();
        // The five orders are frames 0 to 4, so the time check's frames land at index 5 (84) and
        // index 6 (86).
        assertEquals((byte) 0x84, frames.get(5)[4]);
        assertEquals((byte) 0x86, frames.get(6)[4]);
        rows = rows(screen);
        assertTrue(rows.get(1).startsWith("回复 ") && rows.get(1).endsWith("55aa000484000088"));
        assertTrue(rows.get(2).startsWith("发送 ") && rows.get(2).endsWith("55aa0003860089"));
    }

    @Test
    public void missingPermissionsAreAskedAtOnceAndLeavingDropsTheTimeChecksFollowUp() throws Exception {
        CarStandIn car = CarStandIn.install("KEY1000126");
        AppDriver.freshProcess();
        // setup() runs create, start and resume, so the permission request must already be on
        // record when the next line reads it.
        ActivityController<ProductTestingActivity> bench = Robolectric.buildActivity(ProductTestingActivity.class).setup();
        List<String> asked = Arrays.asList(shadowOf(bench.get()).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.contains(Manifest.permission.CAMERA) && asked.contains(Manifest.permission.ACCESS_FINE_LOCATION));

        ((EditText) bench.get().findViewById(R.id.et_bt_name)).setText("KEY1000126");
        bench.get().findViewById(R.id.tv_link_bt).performClick();
        AppDriver.idle(1000);
        bench.get().findViewById(R.id.tv_time_check).performClick();
        AppDriver.idle(500);
        // The screen is torn down within the two seconds that the 86 follow-up waits for.
        bench.pause().stop().destroy();
        AppDriver.idle(2000);
        // The 2000 ms idle spans that wait, yet the list must still hold only two rows, so the
        // destroyed screen added no row afterwards.
        assertEquals(2, rows(bench.get()).size());
    }

    // the start, the notice agreed, the device name scanned, connect
    static Activity connect(String name) {
        // In this build the start routes to the bench screen instead of the car-control screen.
        Activity screen = CarControlTestBuildTest.agreeAndStart();
        assertTrue(screen instanceof ProductTestingActivity);
        screen.findViewById(R.id.iv_scan).performClick();
        Activity capture = CarControlTestBuildTest.scan(name);
        // The scanner's result is handed back by hand. It fills the device name that the first
        // test then finds in the title.
        shadowOf(screen).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(),
                shadowOf(capture).getResultIntent());
        screen.findViewById(R.id.tv_link_bt).performClick();
        AppDriver.idle(1000);
        return screen;
    }

    /**
     * The adapter's items as strings, through String.valueOf, so both tests compare text whether
     * or not a row is laid out.
     */
    private static List<String> rows(Activity screen) {
        ListView list = screen.findViewById(R.id.lv_result);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }
}
