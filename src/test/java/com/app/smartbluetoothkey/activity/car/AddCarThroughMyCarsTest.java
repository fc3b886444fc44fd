/*
 * Adds a car through the real chain of screens: My cars' add button, the scanner, and the brand,
 * series and type pickers, each built from the intent the previous screen started. Each picker's
 * result is relayed back by hand in reverse order, and the test then checks the stored car on the
 * server, the My cars list and the main screen's car pop-up. It relies on the logged-in start and
 * the shared statics from AboutScreensTest.
 */
package com.app.smartbluetoothkey.activity.car;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.app.AppDriver;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.app.smartbluetoothkey.activity.about.AboutScreensTest.*;
import static com.app.smartbluetoothkey.app.AppDriver.next;
import static com.app.smartbluetoothkey.app.AppDriver.post;
import static com.app.smartbluetoothkey.app.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17 through the screens: My cars' add button, the scanner, the brand, series and type pickers. */
@RunWith(RobolectricTestRunner.class)
public class AddCarThroughMyCarsTest {

    @Test
    public void addsAScannedDeviceWithItsModelAndBothCarListsShowIt() throws Exception {
        Activity my = myPage("13900008061", 100, "9083208061");
        tap(my, R.id.rl_myCar);
        Activity cars = AppDriver.follow(my);
        final ListView myCars = (ListView) find(cars, R.id.lv_car);
        until(() -> myCars.getCount() == 1);
        tap(cars, R.id.mycar_add_ll);
        Activity add = AppDriver.follow(cars);
        tap(add, R.id.tv_add);
        // Adding with no device code shows a toast dialog instead of sending anything.
        assertEquals("请输入设备号", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_toastMsg));

        tap(add, R.id.tv_scan);
        Activity scanner = forResult(add, CaptureActivity.class);
        // The scanner's first content child is a form whose child 1 is the code field and child 2
        // the confirm button, the same layout the scan helper uses.
        ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("9083208062");
        form.getChildAt(2).performClick();
        back(add, scanner);
        assertEquals("9083208062", text(add, R.id.et_device_code));
        ((EditText) find(add, R.id.et_car_no)).setText("京A08062");

        tap(add, R.id.tv_car_model);
        Activity brands = forResult(add, CarBrandActivity.class);
        final ListView brandList = brands.findViewById(R.id.lv_brand);
        // The brand list fills from the server with six brands; the idle lets it lay out.
        until(() -> brandList.getCount() == 6);
        AppDriver.idle(500);
        View sidebar = brands.findViewById(R.id.sidebar);
        // Draws the sidebar into a bitmap of its own size before touching it.
        sidebar.draw(new Canvas(Bitmap.createBitmap(sidebar.getWidth(), sidebar.getHeight(), Bitmap.Config.ARGB_8888)));
        // Touches the sidebar at the middle of band 20 (counting from 0) of 28 equal bands, which
        // moves the brand list's selection.
        sidebar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, sidebar.getHeight() / 28f * 20.5f, 0));
        // Clicks whichever brand the sidebar selected.
        shadowOf(brandList).performItemClick(brandList.getSelectedItemPosition());
        Activity series = forResult(brands, CarSeriesActivity.class);
        pickFirst(series);
        Activity types = forResult(series, CarTypeActivity.class);
        pickFirst(types);
        // Results are relayed back innermost first, each after its screen has finished, so every
        // picker gets its child's result before it returns its own.
        back(series, types);
        back(brands, series);
        back(add, brands);
        assertEquals("Tesla Model 3 标准续航后驱升级版", text(add, R.id.tv_car_model));
        tap(add, R.id.tv_add);

        until(() -> myCars.getCount() == 2);
        // The server's record carries the plate, the category and the ids of the brand, series and
        // type picked.
        assertTrue(post("getCarList", "uid", uid).contains("\"carNo\":\"京A08062\",\"cateCode\":\"AMJ-BT\",\"brandId\":\"b5\",\"seriesId\":\"s9\",\"typeId\":\"t10\""));
        // the main screen's car pop-up lists it too, and its add row opens the same screen
        tap(main, R.id.car_control_yhbb_carNum_ll);
        final ListView popup = (ListView) find(main, R.id.lv_car);
        until(() -> popup.getCount() == 2);
        tap(main, R.id.tv_add);
        assertEquals(AddCarActivity.class.getName(), next().getComponent().getClassName());
    }

    /**
     * Takes the next start-for-result from the screen, checks its class and builds that screen
     * from the same intent, so any extras travel with it.
     */
    private static Activity forResult(Activity from, Class<? extends Activity> screen) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void back(Activity to, Activity from) {
        // The picker must have finished before its result is handed to the screen that started it.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        AppDriver.idle(100);
    }

    /**
     * The series and type screens reuse the lv_brand list id; the first item is clicked once the
     * list has loaded.
     */
    private static void pickFirst(final Activity picker) throws Exception {
        final ListView list = picker.findViewById(R.id.lv_brand);
        until(() -> list.getCount() > 0);
        shadowOf(list).performItemClick(0);
    }
}
