/*
 * Keeps one shared list of open Activities so that finishAllActivity can close them all together.
 * Callers add and remove the entries themselves.
 */
package com.app.smartbluetoothkey.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开中的 Activity，退出登录时一并关闭
 */
public class ActivityManager {
    private static final ActivityManager sInstance = new ActivityManager();
    private final List<Activity> mActivities = new ArrayList<>();

    public static ActivityManager getInstance() {
        return sInstance;
    }

    // 同一个 Activity 只记一次（YhbbCarControlActivity 会加两次）
    public void addAtivity(Activity activity) {
        if (!mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    public void removeAtivity(Activity activity) {
        mActivities.remove(activity);
    }

    public void finishAllActivity() {
        // Iterates over a copy, so the list can change while the activities finish without a
        // ConcurrentModificationException; the list is emptied afterwards.
        for (Activity activity : new ArrayList<>(mActivities)) {
            activity.finish();
        }
        mActivities.clear();
    }
}
