/*
 * Downloads a new APK in the background and shows its progress in a notification. A caller starts
 * the service with a URL in EXTRA_API. onStartCommand sets the static sIsUpdating flag and passes
 * the URL and FileUtils.PATH_APK to HttpApi.updateAppVersion with mHttpResultCallBack. Each
 * progress callback refreshes a foreground notification. A progress of -1 only clears the flag,
 * while 100 clears it, removes the notification and passes msg to AppUtils.installApk.
 */
package com.app.smartbluetoothkey.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.net.HttpApi;
import com.app.smartbluetoothkey.okhttp.OkHttpWrapper;
import com.app.smartbluetoothkey.utils.AppUtils;
import com.app.smartbluetoothkey.utils.FileUtils;

/*
 * 检测新版本
 * */
public class UpdateService extends Service {
    /**
     * Static so other code can see whether a download is running; set at every start command and
     * cleared when the callback reports -1 or 100.
     */
    public static boolean sIsUpdating;
    /**
     * Intent extra key carrying the download URL; a missing or empty value starts no download.
     */
    public static final String EXTRA_API = "api";
    private NotificationManager mNotificationManager;
    String CHANNEL_ONE_ID = "com.app.smartbluetoothkey.service.N2";
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Greater than N_MR1 is the same as API 26 or later, the first level with notification
        // channels.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            String id = CHANNEL_ONE_ID;
            String name = "Channel" + id;
            NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.enableVibration(false);
            mChannel.setSound(null, null);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sIsUpdating = true;
        if (intent != null) {
            String url = intent.getStringExtra(EXTRA_API);
            if (url != null && url.length() > 0) {
                HttpApi.updateAppVersion(this, mHttpResultCallBack, url, FileUtils.PATH_APK);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private OkHttpWrapper.HttpResultCallBack mHttpResultCallBack = new OkHttpWrapper.HttpResultCallBack() {

        @Override
        public void httpResultCallBack(int requestCode, String msg, int downloadProgress) {
            // -1 ends the update without posting or removing any notification.
            if (downloadProgress == -1) {
                sIsUpdating = false;
                return;
            }
            Notification.Builder builder = null;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                builder = new Notification.Builder(getApplicationContext(),CHANNEL_ONE_ID);
            } else {
                builder = new Notification.Builder(getApplicationContext());
            }
            builder.setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.app_name) + "正在更新..." + downloadProgress + "%")
                    .setSmallIcon(R.mipmap.ic_app);
            // Reusing id 2 replaces the same notification on every callback, so at 42 it shows the
            // app name followed by 42%.
            startForeground(2, builder.build());
            if (downloadProgress == 100) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    mNotificationManager.deleteNotificationChannel("1");
                }
                sIsUpdating = false;
                // Passing false leaves the notification in place after leaving the foreground, so
                // cancel(2) removes it explicitly.
                stopForeground(false);
                mNotificationManager.cancel(2);
                // On completion msg is handed to installApk.
                AppUtils.installApk(UpdateService.this, msg);
            }
        }
    };

}
