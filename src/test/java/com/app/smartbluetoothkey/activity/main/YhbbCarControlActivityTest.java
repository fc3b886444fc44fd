package com.app.smartbluetoothkey.activity.main;

import android.app.Activity;
import android.widget.TextView;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.app.AppDriver;
import com.app.smartbluetoothkey.car.CarStandIn;
import com.app.smartbluetoothkey.handle.SPHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class YhbbCarControlActivityTest {

    private CarStandIn car;

    @Test
    public void explore() throws Exception {
        Activity a = loggedIn("13900007001", "KEY7000001");
        System.out.println("SCREEN " + a);
        AppDriver.idle(5000);
        System.out.println("IDS " + car.getReceivedIds());
        System.out.println("DIALOG " + ShadowDialog.getLatestDialog());
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        System.out.println("CARNUM " + ((TextView) a.findViewById(R.id.car_control_yhbb_carNum)).getText());
    }

    private Activity loggedIn(String phone, String code) throws Exception {
        AppDriver.server();
        post("getVerifyCode", "phone", phone);
        post("regist", "phone", phone, "password", "pw7777", "verifyCode", AppDriver.server().smsCode(phone));
        String uid = post("login", "phone", phone, "password", "pw7777").replaceAll(".*\"obj\":\"([^\"]*)\".*", "$1");
        SPHandler.putLoginInfo(uid, phone, "pw7777");
        SPHandler.put("IsNoticeToUser", true);
        post("addCar", "uid", uid, "code", code, "carNo", "京A" + code.substring(code.length() - 5));
        car = CarStandIn.install(code);
        return AppDriver.launch();
    }

    private static String post(String name, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api.url") + "/api/" + name).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) body.write(b, 0, n);
        }
        return body.toString("UTF-8");
    }
}
