/*
 * Adds a car through the add-car screen and checks both listeners of the add: a My cars list
 * already showing the user's one car must grow to two with the new plate, and a broadcast for the
 * main screen's car list must go out. The model picker is not run; its result is handed back by
 * hand with brand, series and type ids. The My cars screen is built first so that it is already
 * listening when the add goes out.
 */
package com.app.smartbluetoothkey.activity.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.activity.about.MyCarActivity;
import com.app.smartbluetoothkey.bean.CarBean;
import com.app.smartbluetoothkey.app.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AddCarActivityTest {

    @Test
    public void addsTheCarOnTheServerAndBothCarListsHearIt() throws Exception {
        // The user starts with one car bound on the server.
        AppDriver.signUp("13800000051", 0, "9083100009");

        // My cars shows the one car it has, then listens for the add
        ListView myCars = Robolectric.buildActivity(MyCarActivity.class).setup().get().findViewById(R.id.lv_car);
        // The list must hold its one car before the add, so the later count of 2 shows the add and
        // nothing else.
        AppDriver.waitFor(() -> myCars.getAdapter().getCount() == 1);

        AddCarActivity activity = Robolectric.buildActivity(AddCarActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_device_code)).setText("9083200835");
        ((EditText) activity.findViewById(R.id.et_car_no)).setText("A12345");
        // Tapping the model field must start the brand picker for a result.
        activity.findViewById(R.id.tv_car_model).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CarBrandActivity.class.getName(), picker.getComponent().getClassName());
        // Supplies the picker's result directly, so the add carries these three ids without any
        // picker screen being built.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("brandId", "b1")
                .putExtra("seriesId", "s1").putExtra("typeId", "t1"));
        activity.findViewById(R.id.tv_add).performClick();

        // The My cars screen, built earlier, reloads and now lists the added car second.
        AppDriver.waitFor(() -> myCars.getAdapter().getCount() == 2);
        assertEquals("A12345", ((CarBean) myCars.getAdapter().getItem(1)).getCarNo());
        // The add screen closes once the server has accepted the car.
        assertTrue(activity.isFinishing());
        // the main screen's car list listens for this one
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "UPDATE_CAR_LIST".equals(intent.getAction())));
    }
}
