/*
 * Static, process-wide holder for a Context and a main-looper Handler used to post work to the
 * main thread. get returns null until set is called.
 */
package com.clj.ble.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BluetoothContext {

	private static Handler mHandler;
	private static Context mContext;
	
	public static void set(Context context) {
		mContext = context;
	}
	
	public static Context get() {
		return mContext;
	}
	
	public static void post(Runnable runnable) {
		postDelayed(runnable, 0);
	}
	
	public static void postDelayed(Runnable runnable, long delay) {
		// The Handler is created lazily on the first post.
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper());
		}
		
		mHandler.postDelayed(runnable, delay);
	}
	
	public static String getCurrentMethodName() {
		// 栈深度固定为4，修改后将取不到正确的方法名
		return Thread.currentThread().getStackTrace()[4].getMethodName();
	}
}
