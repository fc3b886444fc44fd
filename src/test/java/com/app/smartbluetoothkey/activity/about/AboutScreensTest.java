package com.app.smartbluetoothkey.activity.about;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.activity.main.YhbbCarControlActivity;
import com.app.smartbluetoothkey.app.AppDriver;
import com.app.smartbluetoothkey.car.CarStandIn;
import com.app.smartbluetoothkey.handle.BleHandler;
import com.app.smartbluetoothkey.handle.SPHandler;
import com.app.smartbluetoothkey.server.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14-20: the My page and the screens it opens, from a logged-in start on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutScreensTest {

    static ApiServer server;
    static String uid;

    @Before
    public void freshProcess() {
        // statics a new app process starts with
        BleHandler.is_connect_success = false;
        YhbbCarControlActivity.isOnline = false;
    }

    @Test
    public void myPageSendsItsSettingsToTheCarOverBluetooth() throws Exception {
        CarStandIn car = CarStandIn.install("9083208002");
        Activity my = myPage("13900008002", 100, "9083208002");
        assertEquals("剩余天数:100天", text(my, R.id.tv_liuliang));
        assertEquals(100, SPHandler.sSharedPreference.getInt("DEAD_LINE", -1));
        int sent = car.getReceivedIds().size();
        System.out.println("DBG conn " + BleHandler.is_connect_success + " ids " + car.getReceivedIds() + " online " + YhbbCarControlActivity.isOnline + " zdks " + SPHandler.sSharedPreference.getBoolean(SPHandler.ZDKS_NO_OFF, false));
        tap(my, R.id.img_zdks_off_no);
        tap(my, R.id.bt_hintRight);
        AppDriver.idle(2000);
        assertEquals("设定成功", ShadowToast.getTextOfLatestToast());
        tap(my, R.id.img_zdgs_off_no);
        tap(my, R.id.bt_hintRight);
        AppDriver.idle(2000);
        pick(my, R.id.rl_close_win_action, 3);
        AppDriver.idle(2000);
        assertEquals("升窗动作设定成功", ShadowToast.getTextOfLatestToast());
        for (int row : new int[]{R.id.rl_study_key, R.id.rl_study_nfc, R.id.rl_mine_refresh}) {
            tap(my, row);
            tap(my, R.id.bt_hintRight);
            AppDriver.idle(2000);
        }
        assertEquals("[32, 33, 35, 7, 8, 24]", car.getReceivedIds().subList(sent, sent + 6).toString());
        assertTrue(SPHandler.sSharedPreference.getBoolean(SPHandler.ZDKS_NO_OFF, false));
        assertTrue(SPHandler.sSharedPreference.getBoolean(SPHandler.ZDGS_NO_OFF, false));
        assertEquals("锁车升窗方式二", text(my, R.id.close_win_action));

        tap(my, R.id.txt_zdksjl);
        shadowOf((ListView) find(my, R.id.dialog_list_lv)).performItemClick(2);
        assertEquals("远", text(my, R.id.txt_zdksjl));
        tap(my, R.id.img_yyy_off_no);
        assertEquals(false, SPHandler.sSharedPreference.getBoolean(SPHandler.YYY_KS_NO_OFF, true));
        pick(my, R.id.rl_open_win_action, 1);
        pick(my, R.id.rl_open_box_action, 3);
        pick(my, R.id.rl_find_car_action, 4);
        assertEquals("降窗方式一（6秒）", text(my, R.id.open_win_action));
        assertEquals("后备箱方式四", text(my, R.id.open_box_action));
        assertEquals("寻车方式四（4秒）", text(my, R.id.find_car_action));

        tap(my, R.id.rl_myCar_state);
        assertEquals("https://map.vendor.example/dist/?sortId=9083208002", next().getStringExtra("url"));
    }

    @Test
    public void settingsGoThroughTheServerWhenTheCarIsOnlineOutOfRange() throws Exception {
        final String code = "9083208003";
        Activity my = myPage("13900008003", 100, code);
        until(() -> YhbbCarControlActivity.isOnline);
        tap(my, R.id.img_zdgs_off_no);
        tap(my, R.id.bt_hintRight);
        answered(code, "设定成功");
        assertTrue(SPHandler.sSharedPreference.getBoolean(SPHandler.ZDGS_NO_OFF, false));

        tap(my, R.id.rl_mine_dzset);
        Activity actions = AppDriver.follow(my);
        assertEquals(View.VISIBLE, find(actions, R.id.rl_mine_sensitivity).getVisibility());
        pick(actions, R.id.rl_mine_sensitivity, 2);
        answered(code, "设定成功");
        assertEquals("高", text(actions, R.id.tv_mine_sensitivity));
        pick(actions, R.id.rl_find_car_action, 1);
        assertEquals("寻车方式一（4秒）", text(actions, R.id.find_car_action));
        // the car never answers: after five polls the setting fails and stays as it was
        pick(actions, R.id.rl_close_win_action, 2);
        answered(null, "升窗动作设定失败，请重新设定");
        assertEquals("仅锁车", text(actions, R.id.close_win_action));
    }

    // Helpers: a logged-in start and a user's taps

    /** Waits for the next toast, the car (when a code is given) answering each frame sent over the network. */
    static void answered(final String code, String toast) throws Exception {
        final int shown = ShadowToast.shownToastCount();
        until(() -> {
            if (code != null) {
                server.markCarAnswered(code);
            }
            return ShadowToast.shownToastCount() > shown;
        });
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }


    /** Registers and logs in as the login does, binds the cars on the stand-in, opens the main screen, then My page. */
    static Activity myPage(String phone, int paidDays, String... codes) throws Exception {
        server = AppDriver.server();
        System.setProperty("api.url", "http://127.0.0.1:" + server.getPort());
        post("getVerifyCode", "phone", phone);
        post("regist", "phone", phone, "password", "pw8", "verifyCode", server.smsCode(phone));
        uid = post("login", "phone", phone, "password", "pw8").replaceAll(".*\"obj\":\"([^\"]*)\".*", "$1");
        SPHandler.putLoginInfo(uid, phone, "pw8");
        SPHandler.put("IsNoticeToUser", true);
        for (String code : codes) {
            post("addCar", "uid", uid, "code", code, "carNo", "京A" + code.substring(5));
            server.setPaid(code, paidDays);
        }
        Activity main = AppDriver.launch();
        AppDriver.idle(3000);
        main.findViewById(R.id.car_control_yhbb_about).performClick();
        Activity my = AppDriver.follow(main);
        AppDriver.idle(4000);
        return my;
    }

    /** The view with this id in the topmost window of the activity that holds one (screen, dialog or popup). */
    static View find(Activity a, int id) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return a.findViewById(id);
    }

    static void tap(Activity a, int id) {
        find(a, id).performClick();
        AppDriver.idle(100);
    }

    static String text(Activity a, int id) {
        return ((TextView) find(a, id)).getText().toString();
    }

    /** Opens the row's bottom list and taps its item at the position. */
    static void pick(Activity a, int row, int position) {
        tap(a, row);
        RecyclerView list = (RecyclerView) find(a, R.id.listRv);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppDriver.idle(100);
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the looper, its clock moving, until the condition holds (server answers come on other threads). */
    static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            AppDriver.idle(200);
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    static String post(String name, String... kv) throws Exception {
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
            for (int n; (n = in.read(b)) > 0; ) {
                body.write(b, 0, n);
            }
        }
        return body.toString("UTF-8");
    }
}
