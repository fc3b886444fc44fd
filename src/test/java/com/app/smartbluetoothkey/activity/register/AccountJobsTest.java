/*
 * Robolectric tests for the account flows: splash and notice, login, registration, forgot
 * password, agreement pages, log out and account deletion, all against the ApiServer from
 * AppDriver. Screens start through AppDriver.start, and screens started for a result hand it back
 * with receiveResult. Toasts are read from the latest ActionDialog, and waitForToast polls for the
 * ones that wait on the server. Network failure is forced by pointing the system property api.url
 * at a local port with no listener and restoring it afterwards.
 */
package com.app.smartbluetoothkey.activity.register;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.activity.SplashActivity;
import com.app.smartbluetoothkey.activity.about.AboutActivity;
import com.app.smartbluetoothkey.activity.about.MyActivity;
import com.app.smartbluetoothkey.activity.main.YhbbCarControlActivity;
import com.app.smartbluetoothkey.app.AppDriver;
import com.app.smartbluetoothkey.dialog.LoadDialog;
import com.app.smartbluetoothkey.dialog.NoticeToUsersDialog;
import com.app.smartbluetoothkey.handle.SPHandler;
import com.app.smartbluetoothkey.net.HttpApi;
import com.app.smartbluetoothkey.okhttp.OkHttpWrapper;
import com.app.smartbluetoothkey.server.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static com.app.smartbluetoothkey.app.AppDriver.next;
import static com.app.smartbluetoothkey.app.AppDriver.popup;
import static com.app.smartbluetoothkey.app.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-6: start and notice, register, log in, forgot password, agreement pages, log out and delete account. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Read by the tests to get the SMS code the server issued for a phone.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
    }

    @Test
    public void startShowsNoticeOnceThenRoutesByStoredUser() {
        Activity splash = AppDriver.launch();
        // The first launch shows the notice; declining it finishes the splash.
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoticeToUsersDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.no_agree_tv).performClick();
        assertTrue(splash.isFinishing());

        splash = AppDriver.launch();
        Dialog notice = ShadowDialog.getLatestDialog();
        notice.findViewById(R.id.agree_tv).performClick();
        // Agreeing without ticking the checkbox is refused with a toast.
        assertEquals("请同意协议", toast());
        ((CheckBox) notice.findViewById(R.id.cb_agree)).setChecked(true);
        notice.findViewById(R.id.agree_tv).performClick();
        assertTrue(AppDriver.follow(splash) instanceof LoginActivity);

        // With a stored login the splash shows no further dialog and routes to the main screen
        // within 1 s.
        int dialogs = ShadowDialog.getShownDialogs().size();
        SPHandler.putLoginInfo("6", "13900006000", "pw6000");
        AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        AppDriver.idle(1000);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(YhbbCarControlActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void registerReturnsPhoneAndPasswordToLogin() throws Exception {
        String phone = "13900006021";
        Activity login = screen(LoginActivity.class);
        login.findViewById(R.id.tv_regist).performClick();
        // Registration starts for a result; its intent is kept to feed the result back later.
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        Activity regist = AppDriver.start(request);
        type(regist, R.id.et_cellPhone, "1390006");
        regist.findViewById(R.id.bt_get).performClick();
        assertEquals("手机号格式错误", toast());
        type(regist, R.id.et_cellPhone, phone);
        regist.findViewById(R.id.bt_get).performClick();
        // Waits until the server issued a code; meanwhile the button is disabled and counts down
        // with text ending in " S".
        AppDriver.waitFor(() -> server.smsCode(phone) != null);
        assertFalse(regist.findViewById(R.id.bt_get).isEnabled());
        assertTrue(text(regist, R.id.bt_get).endsWith(" S"));
        // A leading "1" makes the code wrong, so the server answers with the wrong-code toast.
        type(regist, R.id.et_verifyCode, "1" + server.smsCode(phone));
        type(regist, R.id.et_password, "pw6021");
        regist.findViewById(R.id.check_box_1).performClick();
        // check_box_1 switches the password field to visible text.
        assertTrue(((EditText) regist.findViewById(R.id.et_password)).getTransformationMethod()
                instanceof HideReturnsTransformationMethod);
        regist.findViewById(R.id.bt_regist).performClick();
        assertEquals("请同意协议", toast());
        regist.findViewById(R.id.cb_agree).performClick();
        regist.findViewById(R.id.bt_regist).performClick();
        waitForToast("验证码错误");
        type(regist, R.id.et_verifyCode, server.smsCode(phone));
        String url = System.getProperty("api.url");
        // The property is restored right after the click, so the test depends on the request
        // taking its address when the click starts it.
        System.setProperty("api.url", "http://127.0.0.1:1");
        regist.findViewById(R.id.bt_regist).performClick();
        System.setProperty("api.url", url);
        waitForToast("网络不给力，请稍后重试！");
        // After the network failure no LoadDialog is left showing.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadDialog && d.isShowing()));
        regist.findViewById(R.id.bt_regist).performClick();
        AppDriver.waitFor(regist::isFinishing);
        // Feeds the registration result back to login, which fills in phone and password.
        shadowOf(login).receiveResult(request, shadowOf(regist).getResultCode(), shadowOf(regist).getResultIntent());
        assertEquals(phone, text(login, R.id.et_cellPhone));
        assertEquals("pw6021", text(login, R.id.et_password));
        endCountDown(regist);
    }

    @Test
    public void logInChecksInputThenStoresLoginAndOpensMainScreen() throws Exception {
        String phone = "13900006031";
        AppDriver.register(phone, "pw6031");
        Activity login = screen(LoginActivity.class);
        login.findViewById(R.id.bt_login).performClick();
        assertEquals("请同意协议", toast());
        login.findViewById(R.id.cb_agree).performClick();
        login.findViewById(R.id.bt_login).performClick();
        assertEquals("请输入手机号", toast());
        type(login, R.id.et_cellPhone, "1390006");
        login.findViewById(R.id.bt_login).performClick();
        assertEquals("请输入正确的用户名", toast());
        type(login, R.id.et_cellPhone, phone);
        login.findViewById(R.id.bt_login).performClick();
        assertEquals("请输入密码", toast());
        type(login, R.id.et_password, "wrong");
        login.findViewById(R.id.bt_login).performClick();
        waitForToast("密码错误");

        String url = System.getProperty("api.url");
        // Port 0 gets a free port; closing the socket leaves nothing listening there, so the login
        // request fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("api.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            login.findViewById(R.id.bt_login).performClick();
            waitForToast("网络不给力，请稍后重试！");
        } finally {
            System.setProperty("api.url", url);
        }

        type(login, R.id.et_password, "pw6031");
        login.findViewById(R.id.bt_login).performClick();
        AppDriver.waitFor(login::isFinishing);
        assertEquals(YhbbCarControlActivity.class.getName(), next().getComponent().getClassName());
        // A successful login stores the user id and a fresh login screen is prefilled with phone
        // and password.
        assertFalse(SPHandler.getUserId().isEmpty());
        Activity again = screen(LoginActivity.class);
        assertEquals(phone, text(again, R.id.et_cellPhone));
        assertEquals("pw6031", text(again, R.id.et_password));
    }

    @Test
    public void forgotPasswordSetsNewPasswordThatLogsIn() throws Exception {
        String phone = "13900006041";
        AppDriver.register(phone, "old6041");
        Activity login = screen(LoginActivity.class);
        login.findViewById(R.id.tv_forget).performClick();
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        Activity forget = AppDriver.start(request);
        forget.findViewById(R.id.bt_ok).performClick();
        assertEquals("请输入手机号", toast());
        type(forget, R.id.et_cellPhone, phone);
        forget.findViewById(R.id.bt_ok).performClick();
        assertEquals("请输入验证码", toast());
        forget.findViewById(R.id.bt_get).performClick();
        AppDriver.waitFor(() -> server.smsCode(phone) != null);
        // Wrong code first; an empty password is caught before any request, so the new-password
        // toast comes first.
        type(forget, R.id.et_verifyCode, "1" + server.smsCode(phone));
        forget.findViewById(R.id.bt_ok).performClick();
        assertEquals("请输入新密码", toast());
        type(forget, R.id.et_password, "new6041");
        forget.findViewById(R.id.bt_ok).performClick();
        waitForToast("验证码错误");
        type(forget, R.id.et_verifyCode, server.smsCode(phone));
        forget.findViewById(R.id.bt_ok).performClick();
        AppDriver.waitFor(forget::isFinishing);
        shadowOf(login).receiveResult(request, shadowOf(forget).getResultCode(), shadowOf(forget).getResultIntent());
        assertEquals(phone, text(login, R.id.et_cellPhone));
        assertEquals("new6041", text(login, R.id.et_password));

        // Afterwards the old password fails and the new one logs in.
        login.findViewById(R.id.cb_agree).performClick();
        type(login, R.id.et_password, "old6041");
        login.findViewById(R.id.bt_login).performClick();
        waitForToast("密码错误");
        type(login, R.id.et_password, "new6041");
        login.findViewById(R.id.bt_login).performClick();
        AppDriver.waitFor(login::isFinishing);
        endCountDown(forget);
    }

    @Test
    public void agreementLinksOpenWebPage() {
        // Notice, login and registration each open the agreement page with their own URL.
        AppDriver.launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.tipsTv).performClick();
        assertWebPage("https://smartkey.example:8800/static/html/protocol.html");
        screen(LoginActivity.class).findViewById(R.id.tv_protocol).performClick();
        assertWebPage("https://app.example:8800/static/html/protocol.html");
        screen(RegistActivity.class).findViewById(R.id.tv_protocol).performClick();
        assertWebPage("https://protocol.example:8800/static/html/protocol.html");
    }

    @Test
    public void logOutAndDeleteAccountReturnToStart() throws Exception {
        AppDriver.signUp("13900006061", 0);
        // Logging out clears the stored user id and returns to the splash.
        confirm(screen(MyActivity.class), R.id.rl_exit);
        assertEquals("", SPHandler.getUserId());
        assertEquals(SplashActivity.class.getName(), next().getComponent().getClassName());

        for (Class<? extends Activity> type : Arrays.asList(MyActivity.class, AboutActivity.class)) {
            // A distinct phone per screen, so each pass deletes its own account.
            String phone = type == MyActivity.class ? "13900006062" : "13900006063";
            String uid = AppDriver.signUp(phone, 0);
            Activity screen = screen(type);
            // the server out of reach: the account and the login stay, and the user is told
            String url = System.getProperty("api.url");
            System.setProperty("api.url", "http://127.0.0.1:1");
            int toasts = ShadowToast.shownToastCount();
            // With the server unreachable, deletion fails with a toast and the stored user id
            // stays.
            confirm(screen, R.id.rl_del_user);
            System.setProperty("api.url", url);
            AppDriver.waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("注销失败", ShadowToast.getTextOfLatestToast());
            assertEquals(uid, SPHandler.getUserId());
            confirm(screen, R.id.rl_del_user);
            // The second confirm reaches the server; the test waits for the splash start because
            // the answer arrives asynchronously.
            AppDriver.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            assertEquals(SplashActivity.class.getName(), next().getComponent().getClassName());
            assertEquals("", SPHandler.getUserId());
            // The deleted phone can no longer log in: the server answers that it is not
            // registered.
            assertTrue(answer(cb -> HttpApi.login(null, phone, "pw6060", cb)).contains("该手机号未注册"));
        }
    }

    private static Activity screen(Class<? extends Activity> type) {
        return AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /**
     * Ends the code button's countdown the way it ends itself, at its next tick. Its timer posts for 30 s, and a post
     * that lands while the next test sets up lays out this screen before that test's application exists.
     */
    private static void endCountDown(Activity screen) throws Exception {
        // The button must be in its countdown first; setting its private mSecond to 1 makes the
        // next tick end it and re-enable the button.
        final View button = screen.findViewById(R.id.bt_get);
        AppDriver.waitFor(() -> !button.isEnabled());
        ReflectionHelpers.setField(button, "mSecond", 1);
        AppDriver.waitFor(button::isEnabled);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The text of the latest ActionDialog toast. */
    private static String toast() {
        // Null when no dialog was shown yet or the latest dialog has no tv_toastMsg.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView msg = dialog == null ? null : dialog.findViewById(R.id.tv_toastMsg);
        return msg == null ? null : msg.getText().toString();
    }

    private static void waitForToast(String text) throws Exception {
        // Polls until the latest toast shows exactly this text.
        AppDriver.waitFor(() -> text.equals(toast()));
    }

    private static void assertWebPage(String url) {
        // Starts the activity for the next started intent and checks its title and the URL its
        // WebView last loaded.
        Activity web = AppDriver.start(next());
        assertEquals("协议内容", text(web, R.id.tv_title));
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.wv_content)).getLastLoadedUrl());
    }

    private static void confirm(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Clicks the item, then the right button of the confirm popup it opens.
        popup().findViewById(R.id.bt_hintRight).performClick();
    }

    /** Sends one request through HttpApi and returns the server's answer. */
    private static String answer(Consumer<OkHttpWrapper.HttpResultCallBack> request) throws Exception {
        // One-element array so the callback lambda can store the body; the latch lets the test
        // thread wait for it.
        String[] body = new String[1];
        CountDownLatch done = new CountDownLatch(1);
        request.accept((what, result, flag) -> {
            body[0] = result;
            done.countDown();
        });
        // Fails the test if no answer arrives within 10 s.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return body[0];
    }
}
