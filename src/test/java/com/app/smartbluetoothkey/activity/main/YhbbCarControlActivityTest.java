/*
 * Robolectric tests that drive the main car-control screen from a logged-in start. Each test signs
 * a user up through AppDriver, usually installs a CarStandIn for the device code, and launches the
 * screen. It then presses the round menu, list rows or dialogs and checks which command ids the
 * car received, the result text, the sound and the vibration. The `screen` field holds the
 * launched activity that `sector` reads, and `sounds` gathers one entry per MediaPlayer the app
 * creates. `setUp` grants permissions and installs the media hooks before any test launches the
 * screen.
 */
package com.app.smartbluetoothkey.activity.main;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.activity.about.RechargeActivity;
import com.app.smartbluetoothkey.activity.car.AddCarActivity;
import com.app.smartbluetoothkey.app.AppDriver;
import com.app.smartbluetoothkey.car.CarStandIn;
import com.app.smartbluetoothkey.handle.SPHandler;
import com.app.smartbluetoothkey.info.ApkInfo;
import com.app.smartbluetoothkey.net.HttpApi;
import com.app.smartbluetoothkey.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.app.smartbluetoothkey.app.AppDriver.launchLoggedIn;
import static com.app.smartbluetoothkey.app.AppDriver.next;
import static com.app.smartbluetoothkey.app.AppDriver.post;
import static com.app.smartbluetoothkey.app.AppDriver.shown;
import static com.app.smartbluetoothkey.app.AppDriver.signUp;
import static com.app.smartbluetoothkey.app.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7-13: the main screen from a logged-in start, with the server and car stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class YhbbCarControlActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One entry per MediaPlayer created; confirmAndExpect clears it before each press so it can
     * assert exactly one sound per command.
     */
    private final List<Integer> sounds = new ArrayList<Integer>();
    /**
     * Set by loggedIn or by a test directly; sector reads the round menu from it.
     */
    private Activity screen;

    @Before
    public void setUp() {
        // Granted before any launch, so every screen in these tests starts with location and
        // camera permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        // Every data source gets an empty MediaInfo, so any sound file the app sets is accepted by
        // the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Counts player creations, which the tests use as the number of sounds played.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(1));
    }

    @After
    public void settle() throws Exception {
        // Runs after every test, handing end-of-test waiting to AppDriver.settle.
        AppDriver.settle();
    }

    @Test
    public void bluetoothControlSendsEachCommandAndShowsTheCarsAnswer() throws Exception {
        // 100 paid days, so no renewal dialog should block commands.
        CarStandIn car = loggedIn("13900007001", "KEY7000001", 100);
        ImageView ble = screen.findViewById(R.id.car_control_yhbb_ble);
        // The icon created from home_langyao is the one shown while the car link is up; dropLink
        // below switches it to home_langyao2.
        assertEquals(R.mipmap.home_langyao, shadowOf(ble.getDrawable()).getCreatedFromResId());
        // The screen's exchange with the car on launch includes id 0x01, the same id the
        // car-switch test expects from a reconnect.
        assertTrue(car.getReceivedIds().contains(0x01));
        assertNull(shown(R.id.bt_renew));

        // sectors, ids and names run in parallel: the first six presses use the round menu, the
        // last four use list rows 0 to 3. Example: i=0 presses the top sector briefly and expects
        // 0x03, while i=4 holds the same sector 1100 ms and expects 0x11.
        int[] sectors = {0, 1, 2, 3, 0, 2};
        int[] ids = {0x03, 0x17, 0x02, 0x04, 0x11, 0x09, 0x02, 0x03, 0x04, 0x17};
        String[] names = {"解锁", "开尾箱", "上锁", "寻车", "降窗", "升窗", "上锁", "解锁", "寻车", "开尾箱"};
        for (int i = 0; i < ids.length; i++) {
            if (i < 6) {
                // Short taps for i 0-3, 1100 ms holds for i 4 and 5, so a long hold on a sector
                // sends a different id than a tap.
                sector(sectors[i], i < 4 ? 0 : 1100);
            } else {
                ((RecyclerView) screen.findViewById(R.id.car_control_Rv)).getChildAt(i - 6).performClick();
            }
            // The expected text is the name joined with the result suffix, matching the item name
            // plus result fields read in confirmAndExpect.
            confirmAndExpect(car, ids[i], names[i] + "命令执行成功");
        }

        // Once the link drops, the screen must show the unlinked icon within 100 ms of simulated
        // time.
        car.dropLink();
        AppDriver.idle(100);
        assertEquals(R.mipmap.home_langyao2, shadowOf(ble.getDrawable()).getCreatedFromResId());
        // With the adapter off, a press shows the hint dialog instead of sending; its left button
        // dismisses it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        sector(0, 0);
        assertEquals("设备没联网，需在车旁边打开手机蓝牙才能发指令。", text(R.id.tv_hintMsg));
        shown(R.id.bt_hintLeft).performClick();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // With Bluetooth back on but location services off, a press shows a dialog with close_tv
        // instead.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        sector(0, 0);
        assertNotNull(shown(R.id.close_tv));
        // Within 5 s of simulated time the screen links to the car again and restores the linked
        // icon.
        AppDriver.idle(5000);
        assertEquals(R.mipmap.home_langyao, shadowOf(ble.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void unpaidServiceBlocksEveryCommandWithTheRenewalDialog() throws Exception {
        // Zero paid days, so launch shows the renewal dialog; until waits for its cancel button.
        CarStandIn car = loggedIn("13900007002", "KEY7000002", 0);
        until(() -> shown(R.id.bt_qx) != null);
        // Snapshot of ids received so far; the last assert proves no command reached the car while
        // blocked.
        List<Integer> sent = new ArrayList<Integer>(car.getReceivedIds());
        shown(R.id.bt_qx).performClick();
        // A menu press reopens the renewal dialog rather than the confirm dialog, so bt_hintRight
        // is absent.
        sector(0, 0);
        assertNull(shown(R.id.bt_hintRight));
        shown(R.id.bt_renew).performClick();
        // next() returns the next started intent; renewing opens RechargeActivity.
        assertEquals(RechargeActivity.class.getName(), next().getComponent().getClassName());
        shown(R.id.bt_qx).performClick();
        ((RecyclerView) screen.findViewById(R.id.car_control_Rv)).getChildAt(0).performClick();
        // A list-row press is blocked the same way as a menu press.
        assertNotNull(shown(R.id.bt_renew));
        assertNull(shown(R.id.bt_hintRight));
        assertEquals(sent, car.getReceivedIds());
    }

    @Test
    public void sevenDaysLeftRemindOnceThenCommandsPass() throws Exception {
        CarStandIn car = loggedIn("13900007003", "KEY7000003", 7);
        // Seven days left shows the reminder with that count; once dismissed it does not return
        // and commands pass.
        until(() -> shown(R.id.tv_updata_conten) != null);
        assertEquals("服务还有7天到期，为不影响使用请立即续费", text(R.id.tv_updata_conten));
        shown(R.id.bt_qx).performClick();
        sector(0, 0);
        confirmAndExpect(car, 0x03, "解锁命令执行成功");
        assertNull(shown(R.id.bt_renew));
    }

    @Test
    public void networkControlGoesThroughTheServerAndFailsAfterThePolls() throws Exception {
        // No CarStandIn is installed for this code, so there is no Bluetooth link and commands go
        // through the server once isOnline turns true.
        String code = "9083207001";
        signUp("13900007004", 100, code);
        screen = AppDriver.launch();
        until(() -> YhbbCarControlActivity.isOnline);
        ApiServer server = AppDriver.server();

        // The bottom sector's command is confirmed but never answered, so the screen gives up with
        // the failure toast and leaves the item name empty.
        sector(2, 0);
        shown(R.id.bt_hintRight).performClick();
        until(() -> "发送指令失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(R.id.car_message_item_name));

        // Remembers the server's last frame for the code so the wait below can detect that a new
        // one arrived.
        String failed = server.lastFrame(code);
        sector(0, 0);
        shown(R.id.bt_hintRight).performClick();
        until(() -> !failed.equals(server.lastFrame(code)));
        // Marking the frame answered lets the screen's polling see success and fill in the result
        // row.
        server.markCarAnswered(code);
        until(() -> "解锁命令执行".equals(text(R.id.car_message_item_name)));
        assertEquals("成功", text(R.id.car_message_item_result));
    }

    @Test
    public void choosingACarSwitchesAndReconnectsAndAddCarOpensItsScreen() throws Exception {
        // Two cars on one account; the first is selected at launch, as the plate text shows.
        signUp("13900007005", 100, "KEY7000051", "KEY7000052");
        CarStandIn.install("KEY7000051");
        CarStandIn second = CarStandIn.install("KEY7000052");
        screen = launchLoggedIn();
        assertEquals("京A00051", text(R.id.car_control_yhbb_carNum));

        screen.findViewById(R.id.car_control_yhbb_carNum_ll).performClick();
        AppDriver.idle(100);
        ListView cars = (ListView) shown(R.id.lv_car);
        assertEquals(2, cars.getCount());
        // Picks row 1, the second car; the screen switches and asks whether to reconnect.
        cars.performItemClick(cars.getChildAt(1), 1, 1);
        AppDriver.idle(100);
        assertEquals("京A00052", text(R.id.car_control_yhbb_carNum));
        assertEquals("切换车辆，已断开蓝牙，是否重连？", text(R.id.tv_hintMsg));
        shown(R.id.bt_hintRight).performClick();
        AppDriver.idle(3000);
        // After confirming, the second car receives the connect exchange within 3 s.
        assertTrue(second.getReceivedIds().contains(0x01));

        screen.findViewById(R.id.car_control_yhbb_carNum_ll).performClick();
        // tv_add in the same car list opens AddCarActivity.
        shown(R.id.tv_add).performClick();
        assertEquals(AddCarActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void shakeAndSignalStrengthFollowTheSwitchesThatTheCarsSettingsSet() throws Exception {
        // The accelerometer is added before launch so the screen finds it when registering its
        // listener.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        CarStandIn car = loggedIn("13900007006", "KEY7000006", 100);
        // Baseline count; later asserts look only at ids sent after it.
        int start = car.getReceivedIds().size();
        // With the shake switch off, four shakes send nothing.
        SPHandler.put(SPHandler.YYY_KS_NO_OFF, false);
        shake(sensors, accelerometer);
        assertEquals(start, car.getReceivedIds().size());
        SPHandler.put(SPHandler.YYY_KS_NO_OFF, true);
        shake(sensors, accelerometer);
        assertEquals(Arrays.asList(0x09), car.getReceivedIds().subList(start, car.getReceivedIds().size()));
        assertEquals("上锁命令执行成功", text(R.id.car_message_item_name) + text(R.id.car_message_item_result));

        // Car-sent settings switch ZDKS_NO_OFF on in SPHandler; then signal values 70 and 90, each
        // given 2 s, add 0x03 and then 0x09 after the shake's 0x09.
        car.sendSettings(true, true, 1);
        AppDriver.idle(100);
        assertTrue(SPHandler.sSharedPreference.getBoolean(SPHandler.ZDKS_NO_OFF, false));
        for (int rssi : new int[]{70, 90}) {
            car.sendRssi(rssi);
            AppDriver.idle(2000);
        }
        assertEquals(Arrays.asList(0x09, 0x03, 0x09), car.getReceivedIds().subList(start, car.getReceivedIds().size()));

        // With both switches off, the same signal values send nothing, so the count stays at start
        // plus the three earlier ids.
        car.sendSettings(false, false, 1);
        for (int rssi : new int[]{70, 90}) {
            car.sendRssi(rssi);
            AppDriver.idle(2000);
        }
        assertEquals(start + 3, car.getReceivedIds().size());
    }

    @Test
    public void theShareDialogListsClosesAndOpensTheShareTimePage() throws Exception {
        String uid = signUp("13900007007", 100, "KEY7000007");
        // Creates a share for the car on the server and pulls the string value of "obj" out of the
        // JSON reply with a regex.
        String share = post("controlShare", "uid", uid, "did", "KEY7000007", "time", "01:00:00:00")
                .replaceAll(".*\"obj\":\"([^\"]*)\".*", "$1");
        CarStandIn.install("KEY7000007");
        screen = launchLoggedIn();

        screen.findViewById(R.id.car_control_yhbb_share_ll).performClick();
        // The manager view loads the share from the server and shows the same value in tv_pwd.
        shown(R.id.tv_manager).performClick();
        until(() -> shown(R.id.tv_pwd) != null);
        assertEquals(share, text(R.id.tv_pwd));
        // Closing the share removes it, so the server's record list comes back empty.
        shown(R.id.tv_close).performClick();
        until(() -> shown(R.id.ll_app) != null);
        assertTrue(post("getControlShareRecord", "uid", uid, "did", "KEY7000007").contains("\"obj\":[]"));

        // ll_app opens WebControlActivity with the share-time page as its url extra.
        shown(R.id.ll_app).performClick();
        Intent page = next();
        assertEquals(WebControlActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("/static/carh5/setCarShareTime/index.html"));
    }

    @Test
    public void aServerVersionAtTheAppsOpensTheUpdateDialogWithoutCloseWhenForced() throws Exception {
        // Server version equal to the app's own code with the forced flag "1"; finally resets it
        // so later tests on the same server see no update.
        AppDriver.server().setAppVersion(ApkInfo.VERSION_CODE, "9.9.9", "1");
        try {
            loggedIn("13900007008", "KEY7000008", 100);
            until(() -> shown(R.id.tv_version_code) != null);
        } finally {
            AppDriver.server().setAppVersion(0, "0.0.0", "0");
        }
        assertEquals("9.9.9", text(R.id.tv_version_code));
        // A forced update has no tv_close, and bt_close still dismisses the dialog.
        assertNull(shown(R.id.tv_close));
        shown(R.id.bt_close).performClick();
        assertNull(shown(R.id.tv_version_code));
    }

    @Test
    public void theShareTimePageSharesTheDurationItsLinkEndsIn() throws Exception {
        String uid = signUp("13900007009", 100, "KEY7000009");
        // Stores the car id because the page is opened directly here, not from the main screen.
        SPHandler.put(SPHandler.KEY_CAR_DID, "KEY7000009");
        String url = HttpApi.MAIN_API + "/static/carh5/setCarShareTime/index.html";
        screen = AppDriver.start(new Intent(app, WebControlActivity.class).putExtra("type", "1")
                .putExtra("biaoshi", "0").putExtra("url", url));
        WebViewClient page = shadowOf((WebView) screen.findViewById(R.id.wv_content)).getWebViewClient();
        // a link without a duration, one the server refuses, one with a further parameter
        for (String link : new String[]{"?time=", "?time=soon", "?time=00:00:59:59&from=list"}) {
            // Each link goes through the page's WebViewClient; after all three, the screen is
            // finishing and the server holds a share record.
            page.shouldOverrideUrlLoading(null, url + link);
            AppDriver.settle();
        }
        assertTrue(screen.isFinishing());
        assertFalse(post("getControlShareRecord", "uid", uid, "did", "KEY7000009").contains("\"obj\":[]"));
    }

    @Test
    public void theCarStatusPollEndsWithTheScreen() throws Exception {
        signUp("13900007010", 100, "9083100963");
        // Builds the activity with a controller so the test can drive pause, stop and destroy
        // itself.
        AppDriver.freshProcess();
        ActivityController<YhbbCarControlActivity> main = Robolectric.buildActivity(YhbbCarControlActivity.class).setup();
        until(() -> YhbbCarControlActivity.isOnline);
        main.pause().stop().destroy();
        // Reset after destroy: if the status poll were still running it would set isOnline true
        // again within the next 3 s and the assert would fail.
        YhbbCarControlActivity.isOnline = false;
        AppDriver.idle(3000);
        AppDriver.settle();
        assertFalse(YhbbCarControlActivity.isOnline);
    }

    // ---------------------------------------------------------------- helpers

    /** Swings the phone every 100 ms for 1.4 s: four shakes, 400 ms apart. */
    private static void shake(SensorManager sensors, Sensor accelerometer) {
        // 14 events 100 ms apart, x alternating between +12 and -12 with gravity on z.
        for (int i = 0; i < 14; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{i % 2 == 0 ? 12 : -12, 0, 9.8f}).build());
            AppDriver.idle(100);
        }
        // Gives the shake's command 2 s to reach the car and show its result.
        AppDriver.idle(2000);
    }

    private void confirmAndExpect(CarStandIn car, int id, String result) {
        // Waits for the confirm dialog to appear after the press.
        AppDriver.idle(300);
        // Index of the next id, so get(sent) checks the first id sent by this press.
        int sent = car.getReceivedIds().size();
        sounds.clear();
        shown(R.id.bt_hintRight).performClick();
        AppDriver.idle(100);
        assertEquals(id, (int) car.getReceivedIds().get(sent));
        assertEquals(result, text(R.id.car_message_item_name) + text(R.id.car_message_item_result));
        assertEquals(1, sounds.size());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // Advances 2 s before the caller's next press.
        AppDriver.idle(2000);
    }

    private CarStandIn loggedIn(String phone, String code, int paidDays) throws Exception {
        // Sign up, then install the car, then launch, so the screen finds the car when it starts.
        signUp(phone, paidDays, code);
        CarStandIn car = CarStandIn.install(code);
        screen = launchLoggedIn();
        return car;
    }

    /** Touches a sector of the round menu (0 top, 1 right, 2 bottom, 3 left) and holds it for holdMs. */
    private void sector(int index, long holdMs) {
        View menu = screen.findViewById(R.id.controller_menu);
        // Angle starts at -90° for the top (screen y grows downward) and adds 90° per index.
        // Example: index 1 gives 0°, so x = 0.85 of the width and y = half the height, 35% out
        // from the centre.
        double a = Math.toRadians(-90 + 90 * index);
        float x = menu.getWidth() / 2f + (float) Math.cos(a) * menu.getWidth() * 0.35f;
        float y = menu.getHeight() / 2f + (float) Math.sin(a) * menu.getHeight() * 0.35f;
        // Both events share this down time so the menu sees one gesture.
        long t = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        AppDriver.idle(holdMs);
        menu.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Lets the up event's handling run before the caller checks.
        AppDriver.idle(10);
    }

    private static String text(int id) {
        return ((TextView) shown(id)).getText().toString();
    }
}
