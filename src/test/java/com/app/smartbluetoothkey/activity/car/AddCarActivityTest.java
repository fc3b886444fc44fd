package com.app.smartbluetoothkey.activity.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.activity.about.MyCarActivity;
import com.app.smartbluetoothkey.bean.CarBean;
import com.app.smartbluetoothkey.app.AppDriver;
import com.app.smartbluetoothkey.handle.SPHandler;
import com.app.smartbluetoothkey.server.ApiServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class AddCarActivityTest {
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.server();
    }

    @Test
    public void addsTheCarOnTheServerAndBothCarListsHearIt() throws Exception {
        String phone = "13800000051";
        post("getVerifyCode", "phone=" + phone);
        post("regist", "phone=" + phone + "&password=pw&verifyCode=" + server.smsCode(phone));
        String uid = new JSONObject(post("login", "phone=" + phone + "&password=pw")).getString("obj");
        SPHandler.putLoginInfo(uid, phone, "pw");
        post("addCar", "uid=" + uid + "&code=9083100009&carNo=B1");

        // My cars shows the one car it has, then listens for the add
        ListView myCars = Robolectric.buildActivity(MyCarActivity.class).setup().get().findViewById(R.id.lv_car);
        waitForCars(myCars, 1);

        AddCarActivity activity = Robolectric.buildActivity(AddCarActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_device_code)).setText("9083200835");
        ((EditText) activity.findViewById(R.id.et_car_no)).setText("A12345");
        activity.findViewById(R.id.tv_car_model).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CarBrandActivity.class.getName(), picker.getComponent().getClassName());
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("brandId", "b1")
                .putExtra("seriesId", "s1").putExtra("typeId", "t1"));
        activity.findViewById(R.id.tv_add).performClick();

        waitForCars(myCars, 2);
        assertEquals("A12345", ((CarBean) myCars.getAdapter().getItem(1)).getCarNo());
        assertTrue(activity.isFinishing());
        // the main screen's car list listens for this one
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "UPDATE_CAR_LIST".equals(intent.getAction())));
    }

    private static void waitForCars(ListView list, int count) throws InterruptedException {
        for (int i = 0; i < 500 && list.getAdapter().getCount() != count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, list.getAdapter().getCount());
    }

    private String post(String name, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://127.0.0.1:" + server.getPort() + "/api/" + name).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
