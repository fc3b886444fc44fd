package com.app.smartbluetoothkey.app;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.app.smartbluetoothkey.activity.main.YhbbCarControlActivity;
import com.app.smartbluetoothkey.handle.BleHandler;
import com.app.smartbluetoothkey.handle.SPHandler;
import com.app.smartbluetoothkey.net.HttpApi;
import com.app.smartbluetoothkey.okhttp.OkHttpWrapper;
import com.app.smartbluetoothkey.server.ApiServer;
import com.app.smartbluetoothkey.utils.RenewUtils;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as a user would: the server stand-in on this machine, the screens the app starts
 * built one after another, the main looper run while the server answers.
 */
public final class AppDriver {

    private static ApiServer server;

    private AppDriver() {
    }

    /** The server stand-in, started once, with the app pointed at it (api.url and MAIN_API). */
    public static synchronized ApiServer server() throws Exception {
        if (server == null) {
            server = new ApiServer(0);
            server.start();
        }
        HttpApi.MAIN_API = "http://127.0.0.1:" + server.getPort();
        System.setProperty("api.url", HttpApi.MAIN_API);
        return server;
    }

    /** Drops the app's Bluetooth handler singleton and resets the statics a new process would start without. */
    public static void freshProcess() {
        ReflectionHelpers.setStaticField(RenewUtils.class, "mPaytDialog", null);
        YhbbCarControlActivity.isOnline = false;
        try {
            Field handler = BleHandler.class.getDeclaredField("bleHandler");
            handler.setAccessible(true);
            handler.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        BleHandler.is_connect_success = false;
    }

    /** Starts the manifest's launcher activity, as in a fresh process, and follows the screens it opens. */
    public static Activity launch() {
        freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return follow(start(intent));
    }

    /** Builds (create, start, resume) the activity an intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the looper for a while, then opens each screen started since, and returns the last one. */
    public static Activity follow(Activity screen) {
        idle(1000);
        Intent next;
        while ((next = next()) != null) {
            if (next.getComponent() == null) {
                continue;
            }
            screen = start(next);
            idle(1000);
        }
        return screen;
    }

    /**
     * Lets the requests still running finish and their answers reach the screens while this test's looper runs: an
     * answer posted after the test would run in the next test's setup, before its application exists.
     */
    public static void settle() throws Exception {
        Dispatcher dispatcher = ((OkHttpClient) ReflectionHelpers.getStaticField(OkHttpWrapper.class, "sClient")).dispatcher();
        long end = System.currentTimeMillis() + 5000;
        do {
            while (dispatcher.runningCallsCount() > 0 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (dispatcher.runningCallsCount() > 0 && System.currentTimeMillis() < end);
    }

    /** Runs the main looper, with its clock moved on by the given milliseconds. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds: server answers arrive on other threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 0);
    }

    /** As waitFor, with the looper's clock moved on 200 ms a round, for what the app does after its own delays. */
    public static void until(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 200);
    }

    private static void waitFor(Callable<Boolean> condition, long stepMillis) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle(stepMillis);
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Tells the app the phone's Bluetooth is changing to this state, as the system does. */
    public static void bluetooth(int state) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, state));
        idle(0);
    }

    /** The next screen the app started that no one has taken yet, or null. */
    public static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The content of the pop-up window shown last. */
    public static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The shown view with this id in the top-most window holding one (screen, dialog or pop-up), or null. */
    public static View shown(int id) {
        Object windows = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
                AppDriver.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> roots = ReflectionHelpers.getField(windows, "mViews");
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = roots.get(i).findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /** The text of the screen's text view with this id. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Posts the form (name, value, name, value, ...) to the server stand-in's API and returns its answer. */
    public static String post(String name, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        return request(System.getProperty("api.url") + "/api/" + name, body.toString());
    }

    /** Fetches the address, posting the form when there is one, and returns the answer. */
    public static String request(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                answer.write(b, 0, n);
            }
        }
        return answer.toString("UTF-8");
    }

    /** Registers the phone on the server stand-in with the SMS code it sent, and logs in; returns the user id. */
    public static String register(String phone, String password) throws Exception {
        ApiServer server = server();
        post("getVerifyCode", "phone", phone);
        post("regist", "phone", phone, "password", password, "verifyCode", server.smsCode(phone));
        return post("login", "phone", phone, "password", password).replaceAll(".*\"obj\":\"([^\"]*)\".*", "$1");
    }

    /**
     * A user as after logging in, the notice to users agreed, with these cars bound (each numbered 京A and the last
     * five characters of its code) and paid for the days given; returns the user id.
     */
    public static String signUp(String phone, int paidDays, String... codes) throws Exception {
        String uid = register(phone, "pw1234");
        SPHandler.putLoginInfo(uid, phone, "pw1234");
        SPHandler.put("IsNoticeToUser", true);
        for (String code : codes) {
            post("addCar", "uid", uid, "code", code, "carNo", "京A" + code.substring(code.length() - 5));
            if (paidDays > 0) {
                server().setPaid(code, paidDays);
            }
        }
        return uid;
    }

    /**
     * Launches the app of a logged-in user, runs it until the server has answered the main screen's car list and
     * (with a car) the chosen car's days left, then three seconds on, in which the car in range links up.
     */
    public static Activity launchLoggedIn() throws Exception {
        Activity main = launch();
        until(() -> SPHandler.sSharedPreference.contains(SPHandler.KEY_CAR_WHOLD)
                && (SPHandler.getDataList(SPHandler.KEY_CAR_WHOLD).isEmpty()
                || SPHandler.sSharedPreference.getInt(SPHandler.DEAD_LINE, -1) != -1));
        idle(3000);
        return main;
    }
}
