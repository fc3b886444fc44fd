/*
 * Public entry point for BLE operations that delegates every call to the client returned by
 * BluetoothClientImpl.getInstance. Connect, write, notify, unnotify and scan wrap the caller's
 * response with ProxyUtils.getUIProxy before delegating. Listener registration and stopScan pass
 * straight through. Most operations first log their arguments through BluetoothLog. The
 * constructor needs a non-null Context before any call can be made.
 */
package com.clj.ble.lib;

import android.content.Context;

import com.clj.ble.lib.connect.listener.BleCallback;
import com.clj.ble.lib.connect.options.BleConnectOptions;
import com.clj.ble.lib.connect.response.BleConnectResponse;
import com.clj.ble.lib.connect.response.BleNotifyResponse;
import com.clj.ble.lib.connect.response.BleUnnotifyResponse;
import com.clj.ble.lib.connect.response.BleWriteResponse;
import com.clj.ble.lib.receiver.listener.BluetoothBondListener;
import com.clj.ble.lib.search.response.SearchResponse;
import com.clj.ble.lib.utils.BluetoothLog;
import com.clj.ble.lib.utils.BluetoothUtils;
import com.clj.ble.lib.utils.ByteUtils;
import com.clj.ble.lib.utils.proxy.ProxyUtils;

import java.util.UUID;

public class BleManager implements IBleManager {

	/**
	 * Set once in the constructor; each operation below forwards to it.
	 */
	private IBleManager mClient;
	
	public BleManager(Context context) {
		// Rejects a null context before the client lookup is attempted.
		if (context == null) {
			throw new NullPointerException("Context null");
		}

		mClient = BluetoothClientImpl.getInstance(context);
	}
	
	/**
	 * 进行蓝牙连接，使用默认连接配置
	 * @param mac 需要连接设备的Mac地址
	 * @param result 连接结果回调
	 */
	public void connect(String mac, BleConnectResponse result) {
		// Forwards a null option, leaving the choice of defaults to the delegate.
		connect(mac, null, result);
	}
	
	@Override
	public void connect(String mac, BleConnectOptions option, BleConnectResponse result) {
		BluetoothLog.v(String.format("connect %s", mac));
		// The cast relies on the proxy implementing the same response interface as the object
		// passed in.
		BleConnectResponse proxy = (BleConnectResponse) ProxyUtils.getUIProxy(result);
		mClient.connect(mac, option, proxy);
	}

	@Override
	public void disconnect(String mac) {
		BluetoothLog.v(String.format("disconnect %s", mac));
		mClient.disconnect(mac);
	}

	@Override
	public void write(String mac, UUID serviceUUID, UUID characterUUID, byte[] value, BleWriteResponse result) {
		BluetoothLog.v(String.format("write character for %s: service = %s, character = %s, value = %s",
				mac, serviceUUID, characterUUID, ByteUtils.byteToString(value)));
		BleWriteResponse proxy = (BleWriteResponse) ProxyUtils.getUIProxy(result);
		mClient.write(mac, serviceUUID, characterUUID, value, proxy);
	}
	
	@Override
	public void notify(String mac, UUID serviceUUID, UUID characterUUID, BleNotifyResponse result) {
		BluetoothLog.v(String.format("notify %s: service = %s, character = %s", mac, serviceUUID, characterUUID));
		BleNotifyResponse proxy = (BleNotifyResponse) ProxyUtils.getUIProxy(result);
		mClient.notify(mac, serviceUUID, characterUUID, proxy);
	}

	@Override
	public void unnotify(String mac, UUID serviceUUID, UUID characterUUID, BleUnnotifyResponse result) {
		BluetoothLog.v(String.format("unnotify %s: service = %s, character = %s", mac, serviceUUID, characterUUID));
		BleUnnotifyResponse proxy = (BleUnnotifyResponse) ProxyUtils.getUIProxy(result);
		mClient.unnotify(mac, serviceUUID, characterUUID, proxy);
	}
	
	@Override
	public void scan(SearchResponse response) {
		// Unlike the other wrapped operations, scan is delegated without a log line.
		SearchResponse proxy = (SearchResponse) ProxyUtils.getUIProxy(response);
		mClient.scan(proxy);
	}

	@Override
	public void stopScan() {
		BluetoothLog.v(String.format("stopSearch"));
		mClient.stopScan();
	}
	
	@Override
	public void registerConnectStatusListener(String mac, BleCallback callback) {
		// Status and bond listeners are handed over as given, without the UI proxy used for
		// response callbacks.
		mClient.registerConnectStatusListener(mac, callback);
	}

	@Override
	public void unregisterConnectStatusListener(String mac, BleCallback callback) {
		mClient.unregisterConnectStatusListener(mac, callback);
	}

	@Override
	public void registerBluetoothBondListener(BluetoothBondListener listener) {
		mClient.registerBluetoothBondListener(listener);
	}

	@Override
	public void unregisterBluetoothBondListener(BluetoothBondListener listener) {
		mClient.unregisterBluetoothBondListener(listener);
	}

	/**
	 * Answered through BluetoothUtils directly, without going through mClient.
	 */
	public boolean isBluetoothOpened() {
		return BluetoothUtils.isBluetoothEnabled();
	}
}
