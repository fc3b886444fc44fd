/*
 * Drives UpdateService under Robolectric from a start intent whose API extra is the api.url system
 * property plus the path of an APK. It then waits until the service asks for some activity and
 * checks three results. The last foreground notification must sit on a channel that exists and
 * show 100%. The queued intent must view an APK through the app's file provider. The file at
 * FileUtils.PATH_APK must hold the full 256 KiB.
 */
package com.app.smartbluetoothkey.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.app.smartbluetoothkey.app.AppDriver;
import com.app.smartbluetoothkey.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    @Test
    public void downloadsTheApkWithProgressAndStartsTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        AppDriver.server();
        Intent start = new Intent(app, UpdateService.class)
                .putExtra(UpdateService.EXTRA_API, System.getProperty("api.url") + "/download/app-release.apk");
        // create() then startCommand(0, 1) runs onCreate and onStartCommand on the test thread,
        // with flags 0 and start id 1.
        UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
        // peekNextStartedActivity leaves the intent queued, unlike getNextStartedActivity, so it
        // can still be read once the wait ends.
        AppDriver.waitFor(() -> shadowApp.peekNextStartedActivity() != null);

        // Android 8 and later refuse a foreground notification whose channel was never created
        Notification progress = shadowOf(service).getLastForegroundNotification();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel(progress.getChannelId()));
        // Because the text must read 100%, the last notification posted before the installer
        // starts has to be the finished one.
        assertEquals("智能蓝牙钥匙正在更新...100%", progress.extras.getString(Notification.EXTRA_TEXT));

        Intent installer = AppDriver.next();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer gets a content URI through the app's file provider, not a file path.
        assertEquals("content://com.app.smartbluetoothkey.fileprovider/external/com.app.smartbluetoothkey/temp/app-release.apk",
                installer.getData().toString());
        // 256 * 1024 = 262144 bytes, so the file must be complete on disk and not only reported as
        // 100%.
        assertEquals(256 * 1024, new File(FileUtils.PATH_APK).length());
    }
}
