/*
 * Turns accelerometer samples into shake start and shake stop callbacks. The constructor registers
 * the listener at game rate straight away, and onSensorChanged compares each accepted sample with
 * the previous sample's axis sum and time. Samples that arrive less than 70 ms after the last
 * accepted one are dropped. The listener may still be null when samples arrive, and those samples
 * only update the stored state.
 */
package com.app.smartbluetoothkey.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * 摇一摇检测：创建时即注册加速度传感器。
 * 相邻两次采样的加速度变化速度（变化量 / 间隔毫秒 * 10000）超过阈值算一次摇动，
 * 同一次摇动 SHAKE_GAP 毫秒内只回调一次 onShake；
 * 最后一次摇动后 stopTime * 100 毫秒内没有再摇，回调 onStopShake。
 */
public class ShakeListener implements SensorEventListener {

    public interface OnShakeListener {
        void onShake();

        void onStopShake();
    }

    // 两次采样的最小间隔（毫秒）
    private static final int UPDATE_INTERVAL_TIME = 70;
    // 一次摇动的最短时长（毫秒）
    private static final int SHAKE_GAP = 400;

    /**
     * Compared against the computed speed: with a 75 ms interval, a change of 15 in the axis sum
     * gives 15 / 75 * 10000 = 2000, which is just enough.
     */
    private int SPEED_SHRESHOLD = 2000;
    // 单位 100 毫秒
    private int stopTime = 10;
    private OnShakeListener onShakeListener;

    private float lastX, lastY, lastZ;
    private long lastUpdateTime;
    private long lastShakeTime;
    private boolean shaking;

    public ShakeListener(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    public void setSPEED_SHRESHOLD(int speed) {
        SPEED_SHRESHOLD = speed;
    }

    public void setStopTime(int stopTime) {
        this.stopTime = stopTime;
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = SystemClock.uptimeMillis();
        long interval = now - lastUpdateTime;
        if (interval < UPDATE_INTERVAL_TIME) {
            return;
        }
        lastUpdateTime = now;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Only the sum of the three axes is compared, so changes that cancel out across axes count
        // as no movement.
        double speed = Math.abs(x + y + z - lastX - lastY - lastZ) / interval * 10000;
        lastX = x;
        lastY = y;
        lastZ = z;
        if (speed >= SPEED_SHRESHOLD) {
            // A sample above the threshold inside the gap neither calls onShake nor moves
            // lastShakeTime, so the stop delay runs from the last reported shake.
            if (now - lastShakeTime >= SHAKE_GAP) {
                lastShakeTime = now;
                shaking = true;
                if (onShakeListener != null) {
                    onShakeListener.onShake();
                }
            }
        } else if (shaking && now - lastShakeTime >= stopTime * 100L) {
            shaking = false;
            if (onShakeListener != null) {
                onShakeListener.onStopShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
