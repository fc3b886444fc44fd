/*
 * Keeps one process-wide connection to a Bluetooth LE device, chosen by MAC address, and reports
 * the outcome through a callback the caller supplies. init must run before connect, because
 * connect uses the adapter and context that init stores. connect opens a GATT link that uses the
 * shared coreGattCallback. Connection-state changes arrive there and are passed on as success or
 * failure to the GattCallback from the latest connect. Only one gatt, one device and one callback
 * are held at a time.
 */
package com.app.smartbluetoothkey.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.clj.fastble.data.BleDevice;

public class BleManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static BleManager bleManager = new BleManager();

    private BleManager() {}

    public static BleManager getInstance() {
        return bleManager;
    }

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private Context context;
    private BleDevice bleDevice;
    private GattCallback gattCallback;

    public void init(Context context) {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.context = context;
    }

    public interface GattCallback {
        void onConnectSuccess(BleDevice device);
        void onConnectFail();
    }
    /**
     * Each call closes the previous gatt and replaces the stored callback, device and gatt.
     * getRemoteDevice throws IllegalArgumentException on a malformed MAC. autoConnect true lets
     * Android wait for the device instead of failing at once.
     */
    public void connect(String mac,GattCallback gattCallback){
        close();
        this.gattCallback = gattCallback;
        BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(mac);
        // Wraps the remote device in the library's BleDevice, passing zero or null for its other
        // constructor arguments, so that the same object can be handed to onConnectSuccess.
        bleDevice = new BleDevice(bluetoothDevice,0,null,0);
        // On API 23 and above, the overload that takes TRANSPORT_LE forces a low-energy link;
        // older releases lack that overload and use the three-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bluetoothGatt = bleDevice.getDevice().connectGatt(context, true, coreGattCallback,
                    BluetoothDevice.TRANSPORT_LE);
        } else {
            bluetoothGatt = bleDevice.getDevice().connectGatt(context, true, coreGattCallback);
        }
    }

    private BluetoothGattCallback coreGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Log.d("BluetoothGattCallback", "status = " + status + "  newState = " + newState);
            // Every state but connected closes the gatt and reports failure.
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                // Reports to the gattCallback stored by the most recent connect, so a connect that
                // runs meanwhile redirects later reports to the new caller.
                gattCallback.onConnectSuccess(bleDevice);
            }else if(newState == BluetoothGatt.STATE_DISCONNECTED){
                close();
                gattCallback.onConnectFail();
            }else {
                close();
                gattCallback.onConnectFail();
            }
        }
    };

    private void close() {
        if (bluetoothGatt == null) {
            return;
        }
        // disconnect is called before close so that the link is dropped before the client's
        // resources are released.
        bluetoothGatt.disconnect();
        bluetoothGatt.close();
    }
}
