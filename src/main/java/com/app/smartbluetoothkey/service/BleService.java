/*
 * Keeps the app alive as a sticky foreground service after its screens close. onCreate first
 * creates a notification channel on Android 8 and later. It then promotes the service with an
 * ongoing notification built on that channel and starts a looping MediaPlayer at zero volume.
 * onDestroy releases the player and asks BleHandler to drop the connection. Binding is not
 * supported, since onBind returns null.
 */
package com.app.smartbluetoothkey.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.handle.BleHandler;

// 后台服务, 保证应用退出仍在运行
public class BleService extends Service {

    /**
     * Created once in onCreate and released in onDestroy; it loops silently for the whole life of
     * the service.
     */
    private MediaPlayer mBgmMediaPlayer;
    private int x = 0;
    /**
     * Used both when creating the channel and in createNotification, so the two must match for the
     * notification to find its channel on Android 8 and later.
     */
    String CHANNEL_ONE_ID = "com.app.smartbluetoothkey.service.N1";
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it; the intent may
        // then be null, which this method never reads.
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26; on older versions the channel id given in
        // createNotification is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //唯一的通知通道的id
            String channelID = CHANNEL_ONE_ID;
            //通知通道的名称
            String channelNAME = "ChannelOne";
            //通知通道的优先级
            int importance = NotificationManager.IMPORTANCE_HIGH;
            //构建通知渠道
            NotificationChannel notificationChannel = new NotificationChannel(channelID, channelNAME, importance);
            //扩展设置
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            //在系统中创建通知渠道，执行后返回到设置中可以查看通知的渠道（必须）
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Runs after the channel is created because on Android 8 and later the notification must
        // name an existing channel; id 1 differs from the id 2 used by UpdateService.
        startForeground(1, createNotification("蓝牙钥匙", "正在后台运行"));

        if (mBgmMediaPlayer == null) {
            mBgmMediaPlayer =
                    MediaPlayer.create(this, R.raw.success);
            mBgmMediaPlayer.setLooping(true);
            // Zero left and right volume keeps playback inaudible while the player stays active.
            mBgmMediaPlayer.setVolume(0, 0);
            mBgmMediaPlayer.start();
        }
    }

    /**
     * Builds an ongoing notification that the user cannot swipe away, with no sound and a single
     * zero vibration entry; PRIORITY_MAX ranks it on versions without channels.
     */
    private Notification createNotification(String title,
                                            String msg) {
        return new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_app)
                .setChannelId(CHANNEL_ONE_ID)
                .setContentTitle(title)
                .setContentText(msg)
                .setVibrate(new long[]{0})
                .setOngoing(true)
                .setSound(null)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .build();
    }

    @Override
    public void onDestroy() {
        //结束播放
        mBgmMediaPlayer.release();
        // 取消连接
        BleHandler.getInstance().destroy();

        // The parent's onDestroy runs only after the player and the Bluetooth connection are torn
        // down.
        super.onDestroy();

    }
}
