package com.app.smartbluetoothkey.activity.car;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.app.AppDriver;
import com.app.smartbluetoothkey.bean.CarBrandBean;
import com.app.smartbluetoothkey.widget.LetterSidebarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.app.smartbluetoothkey.activity.about.AboutScreensTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddCarThroughMyCarsTest {

    @Test
    public void explore() throws Exception {
        Activity my = myPage("13900008061", 100, "9083208061");
        tap(my, R.id.rl_myCar);
        Activity cars = AppDriver.follow(my);
        final ListView list = (ListView) find(cars, R.id.lv_car);
        until(() -> list.getCount() == 1);
        tap(cars, R.id.mycar_add_ll);
        Activity add = AppDriver.follow(cars);
        System.out.println("ADD " + add);
        tap(add, R.id.tv_add);
        System.out.println("msg " + ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_toastMsg)).getText());
        tap(add, R.id.tv_car_model);
        Intent i = shadowOf(add).getNextStartedActivityForResult().intent;
        final Activity brand = Robolectric.buildActivity(CarBrandActivity.class, i).setup().get();
        final ListView lv = brand.findViewById(R.id.lv_brand);
        until(() -> lv.getCount() == 6);
        AppDriver.idle(500);
        for (int k = 0; k < 6; k++) System.out.println(((CarBrandBean) lv.getItemAtPosition(k)).getLetter() + ((CarBrandBean) lv.getItemAtPosition(k)).getName());
        LetterSidebarView side = brand.findViewById(R.id.sidebar);
        System.out.println("side h " + side.getHeight() + " lv h " + lv.getHeight() + " children " + lv.getChildCount());
        side.draw(new Canvas(Bitmap.createBitmap(Math.max(1, side.getWidth()), Math.max(1, side.getHeight()), Bitmap.Config.ARGB_8888)));
        float row = side.getHeight() / 28f;
        side.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, row * 20.5f, 0));
        AppDriver.idle(500);
        System.out.println("sel " + lv.getSelectedItemPosition() + " first " + lv.getFirstVisiblePosition() + " toast " + ShadowToast.getLatestToast());
    }
}
