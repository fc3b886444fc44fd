package com.app.smartbluetoothkey.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.app.smartbluetoothkey.handle.BleHandler;
import com.app.smartbluetoothkey.net.HttpApi;
import com.app.smartbluetoothkey.server.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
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

    /** Drops the app's Bluetooth handler singleton, which a new process would not have. */
    public static void freshProcess() {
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
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                continue;
            }
            screen = start(next);
            idle(1000);
        }
        return screen;
    }

    /** Runs the main looper, with its clock moved on by the given milliseconds. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds: server answers arrive on other threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
