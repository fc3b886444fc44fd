package com.app.smartbluetoothkey.activity.about;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.activity.main.YhbbCarControlActivity;
import com.app.smartbluetoothkey.app.AppDriver;
import com.app.smartbluetoothkey.car.CarStandIn;
import com.app.smartbluetoothkey.dialog.LoadDialog;
import com.app.smartbluetoothkey.handle.BleHandler;
import com.app.smartbluetoothkey.handle.OrderHandler;
import com.app.smartbluetoothkey.handle.SPHandler;
import com.app.smartbluetoothkey.okhttp.OkHttpWrapper;
import com.app.smartbluetoothkey.server.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import static com.app.smartbluetoothkey.app.AppDriver.next;
import static com.app.smartbluetoothkey.app.AppDriver.post;
import static com.app.smartbluetoothkey.app.AppDriver.request;
import static com.app.smartbluetoothkey.app.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14-20: the My page and the screens it opens, from a logged-in start on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutScreensTest {

    /**
     * Set by each myPage call, and read by steps after it and by AddCarThroughMyCarsTest through a
     * static import.
     */
    public static ApiServer server;
    public static String uid;
    public static Activity main;

    /**
     * Runs after each test so that work left by one test does not spill into the next.
     */
    @After
    public void settle() throws Exception {
        AppDriver.settle();
    }

    @Test
    public void myPageSendsItsSettingsToTheCarOverBluetooth() throws Exception {
        CarStandIn car = CarStandIn.install("9083208002");
        Activity my = myPage("13900008002", 100, "9083208002");
        // Each setting below is sent over the link, so the test waits for it to connect first.
        until(() -> BleHandler.is_connect_success);
        assertEquals("剩余天数:100天", text(my, R.id.tv_liuliang));
        // The 100 paid days given to signUp come back as the stored deadline.
        assertEquals(100, SPHandler.sSharedPreference.getInt("DEAD_LINE", -1));
        // A baseline, so the subList below counts only the frames sent by the taps that follow.
        int sent = car.getReceivedIds().size();
        tap(my, R.id.img_zdks_off_no);
        // Each toggle opens a confirm dialog, and its right button sends the setting.
        tap(my, R.id.bt_hintRight);
        AppDriver.idle(2000);
        assertEquals("设定成功", ShadowToast.getTextOfLatestToast());
        tap(my, R.id.img_zdgs_off_no);
        tap(my, R.id.bt_hintRight);
        AppDriver.idle(2000);
        // Picks position 3 in the close-window bottom list; the label this yields is checked
        // further down.
        pick(my, R.id.rl_close_win_action, 3);
        AppDriver.idle(2000);
        assertEquals("升窗动作设定成功", ShadowToast.getTextOfLatestToast());
        // Each row opens a confirm dialog; confirming sends one frame, and the 2000 ms idle lets
        // the car's answer come back.
        for (int row : new int[]{R.id.rl_study_key, R.id.rl_study_nfc, R.id.rl_mine_refresh}) {
            tap(my, row);
            tap(my, R.id.bt_hintRight);
            AppDriver.idle(2000);
        }
        // Six ids, one for each confirmed action in tap order: the two toggles, the close-window
        // pick, then the three rows.
        assertEquals("[32, 33, 35, 7, 8, 24]", car.getReceivedIds().subList(sent, sent + 6).toString());
        assertTrue(SPHandler.sSharedPreference.getBoolean(SPHandler.ZDKS_NO_OFF, false));
        assertTrue(SPHandler.sSharedPreference.getBoolean(SPHandler.ZDGS_NO_OFF, false));
        assertEquals("锁车升窗方式二", text(my, R.id.close_win_action));

        tap(my, R.id.txt_zdksjl);
        // Item 2 of the distance dialog's list sets the label checked next.
        shadowOf((ListView) find(my, R.id.dialog_list_lv)).performItemClick(2);
        assertEquals("远", text(my, R.id.txt_zdksjl));
        tap(my, R.id.img_yyy_off_no);
        // The default of true makes this fail unless the toggle actually stored false.
        assertEquals(false, SPHandler.sSharedPreference.getBoolean(SPHandler.YYY_KS_NO_OFF, true));
        // These picks are not followed by an idle; only the labels they set are checked.
        pick(my, R.id.rl_open_win_action, 1);
        pick(my, R.id.rl_open_box_action, 3);
        pick(my, R.id.rl_find_car_action, 4);
        assertEquals("降窗方式一（6秒）", text(my, R.id.open_win_action));
        assertEquals("后备箱方式四", text(my, R.id.open_box_action));
        assertEquals("寻车方式四（4秒）", text(my, R.id.find_car_action));

        tap(my, R.id.rl_myCar_state);
        // The car-state row opens a web page whose url carries the car's code as sortId.
        assertEquals("https://map.vendor.example/dist/?sortId=9083208002", next().getStringExtra("url"));
    }

    @Test
    public void settingsGoThroughTheServerWhenTheCarIsOnlineOutOfRange() throws Exception {
        final String code = "9083208003";
        Activity my = myPage("13900008003", 100, code);
        until(() -> YhbbCarControlActivity.isOnline);
        tap(my, R.id.img_zdgs_off_no);
        tap(my, R.id.bt_hintRight);
        // Marks the car as answered on each poll until the success toast appears.
        answered(code, "设定成功");
        assertTrue(SPHandler.sSharedPreference.getBoolean(SPHandler.ZDGS_NO_OFF, false));

        tap(my, R.id.rl_mine_dzset);
        Activity actions = AppDriver.follow(my);
        // The sensitivity row must be shown on the action-settings screen for this car.
        assertEquals(View.VISIBLE, find(actions, R.id.rl_mine_sensitivity).getVisibility());
        pick(actions, R.id.rl_mine_sensitivity, 2);
        // Picking position 2 and getting an answer leaves the label checked on the next line.
        answered(code, "设定成功");
        assertEquals("高", text(actions, R.id.tv_mine_sensitivity));
        // The find-car pick is followed by no answered call; only its label is checked.
        pick(actions, R.id.rl_find_car_action, 1);
        assertEquals("寻车方式一（4秒）", text(actions, R.id.find_car_action));
        // the car never answers: after five polls the setting fails and stays as it was
        pick(actions, R.id.rl_close_win_action, 2);
        // With a null code nothing marks the car as answered, so the failure toast comes and the
        // label keeps its earlier value.
        answered(null, "升窗动作设定失败，请重新设定");
        assertEquals("仅锁车", text(actions, R.id.close_win_action));

        // a new My page reads back what the car answered, over what the phone holds
        SPHandler.put(SPHandler.ZDGS_NO_OFF, false);
        SPHandler.put(SPHandler.ZDKS_NO_OFF, true);
        OrderHandler.save_close_win_action(3);
        OrderHandler.save_sensitivity(0);
        tap(main, R.id.car_control_yhbb_about);
        final Activity again = AppDriver.follow(main);
        // Waiting for the close-window label means the server's settings have arrived; the stored
        // flags and the sensitivity of 2 are then checked against them.
        until(() -> "仅锁车".equals(text(again, R.id.close_win_action)));
        assertTrue(SPHandler.sSharedPreference.getBoolean(SPHandler.ZDGS_NO_OFF, false));
        assertFalse(SPHandler.sSharedPreference.getBoolean(SPHandler.ZDKS_NO_OFF, true));
        assertEquals(2, OrderHandler.get_sensitivity());
    }

    @Test
    public void actionSettingsLetTheBluetoothHandlerGoWhenClosed() {
        // Reads the handler's private listener list by reflection, so the field name must match
        // the handler's code.
        List<?> listeners = ReflectionHelpers.getField(BleHandler.getInstance(), "mybleHandlerListenerList");
        int before = listeners.size();
        Robolectric.buildActivity(ActionSettingActivity.class).setup().destroy();
        // Building and destroying the screen must leave the count as it was, so any listener it
        // adds is removed on destroy.
        assertEquals(before, listeners.size());
    }

    @Test
    public void myCarsEditsRenewsAndDeletesTheUsersCars() throws Exception {
        Activity my = myPage("13900008011", 100, "9083208011", "9083208012");
        tap(my, R.id.rl_myCar);
        Activity cars = AppDriver.follow(my);
        final ListView list = (ListView) find(cars, R.id.lv_car);
        // The list fills from the server; the extra idle lets its rows lay out before rows are
        // clicked or read by position.
        until(() -> list.getCount() == 2);
        AppDriver.idle(500);
        shadowOf(list).performItemClick(1);
        Activity edit = AppDriver.follow(cars);
        assertEquals("京A08012", text(edit, R.id.tv_num));
        assertEquals("9083208012", text(edit, R.id.tv_device));
        // The edit screen's button starts a screen with this car's code as carCode.
        tap(edit, R.id.bt_cz);
        assertEquals("9083208012", next().getStringExtra("carCode"));
        // Row 0's buy button starts RechargeActivity with that row's code as DID.
        list.getChildAt(0).findViewById(R.id.buy).performClick();
        Intent renew = next();
        assertEquals(RechargeActivity.class.getName(), renew.getComponent().getClassName());
        assertEquals("9083208011", renew.getStringExtra("DID"));

        // Switches the list into delete mode so that each row shows its delete button.
        tap(cars, R.id.mycar_delect_ll);
        AppDriver.idle(500);
        list.getChildAt(0).findViewById(R.id.iv_deleteCar).performClick();
        tap(cars, R.id.bt_hintRight);
        until(() -> list.getCount() == 1);
        // The server's own list must now hold the second car but not the first.
        assertTrue(post("getCarList", "uid", uid).contains("9083208012") && !post("getCarList", "uid", uid).contains("9083208011"));
        // it was the chosen car: the main screen drops it and takes the one left
        until(() -> "9083208012".equals(SPHandler.sSharedPreference.getString("carDId", "")));
    }

    @Test
    public void myCarsTakesANewListOnTheMainThreadAndShowsAFailedDelete() throws Exception {
        // Opens My cars directly, without a main screen, so only this screen's own handling is
        // exercised.
        String uid = AppDriver.signUp("13900008021", 100, "9083208021");
        Activity cars = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MyCarActivity.class));
        final ListView list = (ListView) find(cars, R.id.lv_car);
        until(() -> list.getCount() == 1);
        // a second car: the list's answer has come in, but the rows change only on the main thread
        post("addCar", "uid", uid, "code", "9083208022", "carNo", "京A08022");
        cars.sendBroadcast(new Intent("MY_CAR_UPDATE_CAR_LIST"));
        // Runs the broadcast on the main looper, which starts the list request.
        AppDriver.idle(0);
        Dispatcher calls = ((OkHttpClient) ReflectionHelpers.getStaticField(OkHttpWrapper.class, "sClient")).dispatcher();
        while (calls.runningCallsCount() > 0) Thread.sleep(20);
        // ListView checks in layoutChildren that its item count still matches the adapter's;
        // calling it here makes a change applied off the main thread fail the test.
        ReflectionHelpers.callInstanceMethod(list, "layoutChildren");
        until(() -> list.getCount() == 2);

        // a car the server no longer has, then no server: each delete fails, says so and keeps the row
        post("delCar", "uid", uid, "code", "9083208021");
        tap(cars, R.id.mycar_delect_ll);
        String url = System.getProperty("api.url");
        // The first pass uses the real server with the car already gone; the second points at a
        // closed local port, so the request itself fails.
        for (String to : new String[]{url, "http://127.0.0.1:1"}) {
            System.setProperty("api.url", to);
            list.getChildAt(0).findViewById(R.id.iv_deleteCar).performClick();
            tap(cars, R.id.bt_hintRight);
            until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_toastMsg) != null);
            // The url is restored before the asserts, so a failing assert leaves the next pass and
            // later tests pointing at the real server.
            System.setProperty("api.url", url);
            assertEquals("删除失败", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_toastMsg));
            // No loading dialog may be left showing after a failure.
            assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadDialog && d.isShowing()));
            assertEquals(2, list.getCount());
        }
    }

    @Test
    public void rechargeOrdersThePackageChosenButNothingPays() throws Exception {
        // Zero paid days make the flow line show the expired text.
        Activity my = myPage("13900008031", 0, "9083208031");
        assertEquals("剩余天数：已过期", text(my, R.id.tv_liuliang));
        tap(my, R.id.btn_renew);
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        final Activity recharge = AppDriver.follow(my);
        final ViewPager pager = (ViewPager) find(recharge, R.id.id_viewpager);
        // Three packages come from the server; the idle lets the pager lay out its pages before
        // page 1 is read.
        until(() -> pager.getAdapter().getCount() == 3);
        AppDriver.idle(500);
        View page = pager.getChildAt(1);
        assertEquals("半年服务", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("￥55.0", ((TextView) page.findViewById(R.id.tv_price)).getText().toString());
        pager.setCurrentItem(1);
        // Alipay first: its toast shows the app handled the answer before the next order changes the pay type
        tap(recharge, R.id.bt_pay);
        tap(recharge, R.id.tv_zfb_pay);
        // Waits for both the order the server recorded for this code and the app's toast, so the
        // next order starts only after this answer was handled.
        until(() -> "2/2".equals(server.lastOrder("9083208031")) && ShadowToast.showedToast("支付未完成"));
        tap(recharge, R.id.bt_pay);
        tap(recharge, R.id.tv_wx_pay);
        until(() -> "2/1".equals(server.lastOrder("9083208031")));
        // The car's overtime on the server is still 0, so neither order changed it.
        assertTrue(post("getOverTime", "uid", uid, "did", "9083208031").contains("\"obj\":0,"));
    }

    @Test
    public void sharesTheCarForTheChosenTimeAndClosesTheShare() throws Exception {
        final String code = "9083208041";
        Activity my = myPage("13900008041", 100, code);
        tap(my, R.id.rl_sharing_car);
        final Activity setTime = AppDriver.follow(my);
        assertEquals("设置分享时间", text(setTime, R.id.tv_title));
        // The first tap leaves sharing not agreed, so submitting only shows the toast, and the
        // second tap turns agreement back on.
        tap(setTime, R.id.isShareTv);
        tap(setTime, R.id.my_btn);
        assertEquals("请同意分享", ShadowToast.getTextOfLatestToast());
        tap(setTime, R.id.isShareTv);
        tap(setTime, R.id.time5);
        tap(setTime, R.id.my_btn);
        // The time screen closes once the share is made.
        until(setTime::isFinishing);

        tap(my, R.id.rl_share_records);
        Activity records = AppDriver.follow(my);
        final ListView list = (ListView) find(records, R.id.lv_record);
        until(() -> list.getCount() == 1);
        AppDriver.idle(500);
        String shares = post("getControlShareRecordList", "uid", uid, "did", code);
        // The password shown in the row must be the cipher the server holds for the share.
        assertTrue(shares.contains("\"cipher\":\"" + text(list.getChildAt(0), R.id.tv_pwd) + "\""));
        // The time-left prefix follows from the time5 choice, with part of its first hour already
        // gone.
        assertTrue(text(list.getChildAt(0), R.id.tv_time).startsWith("6天23时"));
        list.getChildAt(0).findViewById(R.id.tv_close).performClick();
        until(() -> list.getCount() == 0);
        assertTrue(post("getControlShareRecordList", "uid", uid, "did", code).contains("\"obj\":[]"));

        // the main screen's share sheet opens the share-time page; its link shares for that time
        tap(main, R.id.car_control_yhbb_share_ll);
        tap(main, R.id.ll_app);
        final Activity web = AppDriver.follow(main);
        String url = web.getIntent().getStringExtra("url");
        // Fetches the share page and keeps the first href in it; the (?s) flag lets the match span
        // lines, and a page with no href would leave the whole text unchanged.
        String link = request(url, null).replaceAll("(?s).*?href=\"([^\"]*)\".*", "$1");
        WebView page = (WebView) find(web, R.id.wv_content);
        // Hands the link to the page's WebViewClient as a click would, which makes the share and
        // closes the screen.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url + link);
        until(web::isFinishing);
        assertTrue(post("getControlShareRecordList", "uid", uid, "did", code).contains("\"cipher\""));
    }

    @Test
    public void aboutShowsTheVersionAndAgreementAndWithoutACarTheCarStatePage() throws Exception {
        // No car code is given, so the rows below take their no-car branches.
        Activity my = myPage("13900008051", 0);
        tap(my, R.id.rl_myCar_state);
        assertEquals("车辆状态", text(AppDriver.follow(my), R.id.tv_title));
        tap(my, R.id.rl_myCar);
        assertEquals("请绑定车辆", ShadowToast.getTextOfLatestToast());
        tap(my, R.id.btn_renew);
        // The renew request goes to the server, so the test waits for its toast instead of reading
        // the toast at once.
        until(() -> "暂时没有充值套餐".equals(ShadowToast.getTextOfLatestToast()));
        tap(my, R.id.rl_about_sy);
        assertEquals("协议内容", next().getStringExtra("title"));

        tap(my, R.id.rl_about);
        Activity about = AppDriver.follow(my);
        // The version line joins the app name with the version name.
        assertEquals("智能蓝牙钥匙1.0.0", text(about, R.id.tv_version));
        tap(about, R.id.tv_about_sy);
        Intent agreement = next();
        assertEquals("协议内容", agreement.getStringExtra("title"));
        assertEquals("https://app-server.example:8800/static/html/protocol.html", agreement.getStringExtra("url"));
    }

    // Helpers: a logged-in start and a user's taps

    /** Waits for the next toast, the car (when a code is given) answering each frame sent over the network. */
    public static void answered(final String code, String toast) throws Exception {
        // Only a toast shown after this count counts, so an earlier toast with the same text
        // cannot pass the check.
        final int shown = ShadowToast.shownToastCount();
        until(() -> {
            if (code != null) {
                // Marked again on every poll, so a frame sent late in the wait is answered too.
                server.markCarAnswered(code);
            }
            return ShadowToast.shownToastCount() > shown;
        });
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Registers and logs in as the login does, binds the cars on the stand-in, opens the main screen, then My page. */
    public static Activity myPage(String phone, int paidDays, String... codes) throws Exception {
        // Sets the shared statics, which the other helpers and later steps rely on.
        server = AppDriver.server();
        uid = AppDriver.signUp(phone, paidDays, codes);
        main = AppDriver.launchLoggedIn();
        main.findViewById(R.id.car_control_yhbb_about).performClick();
        final Activity my = AppDriver.follow(main);
        // the flow line, and for a network car the settings the server holds (close window 仅锁车), come in
        final boolean net = SPHandler.sSharedPreference.getBoolean("isNET", false);
        // For a network car, the close-window label arriving as 仅锁车 shows that the server's
        // settings have been read.
        until(() -> text(my, R.id.tv_liuliang).length() > 0 && (!net || "仅锁车".equals(text(my, R.id.close_win_action))));
        return my;
    }

    /** The view with this id in the topmost window showing one (screen, dialog or popup), else the activity's own. */
    public static View find(Activity a, int id) {
        // AppDriver.shown is asked first, so a dialog or bottom list with the same id wins over
        // the activity's view.
        View view = AppDriver.shown(id);
        return view != null ? view : a.findViewById(id);
    }

    public static void tap(Activity a, int id) {
        find(a, id).performClick();
        // The 100 ms idle lets posted work from the click run before the next step.
        AppDriver.idle(100);
    }

    public static String text(Activity a, int id) {
        return ((TextView) find(a, id)).getText().toString();
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the row's bottom list and taps its item at the position. */
    public static void pick(Activity a, int row, int position) {
        tap(a, row);
        // The bottom list opened by the row, found through the topmost shown window.
        RecyclerView list = (RecyclerView) find(a, R.id.listRv);
        // findViewHolderForAdapterPosition returns a holder only for a laid-out item, so the
        // position must be on screen.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppDriver.idle(100);
    }
}
