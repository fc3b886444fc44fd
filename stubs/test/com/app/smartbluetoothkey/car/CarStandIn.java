package com.app.smartbluetoothkey.car;

/*
 * Stands in for the car: the Bluetooth LE key device in the car that the app talks to. Runs under Robolectric
 * through its Bluetooth shadows (ShadowBluetoothAdapter, ShadowBluetoothLeScanner, ShadowBluetoothDevice,
 * ShadowBluetoothGatt):
 * - advertises its device code as its name (to a running scan and to every later one);
 * - accepts a GATT connection with service ff50 and characteristic ff51 (write with response, notify, 0x2902);
 * - decodes each "7E" frame written to it the way handle/OrderHandler encodes it, and answers it with an 0xA0
 *   frame built the way OrderHandler.decode reads it (same msg id as the command, CRC by utils/CRC16Util);
 * - answers the "55AA" test and firmware-update frames of activity/test (after their four zero bytes; firmware
 *   packages arrive 7E-wrapped and escaped, in pieces): 0x33 with b3 + version, 0x71/0x73/0x74 with f1/f3/f4 +
 *   version + 00 (0x74 takes the new version), any other command c with (c|0x80) 00 00;
 * - sends a signal-strength (0x06) or settings (0x22) frame, or any frame, on request, and can drop the link.
 */

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.app.smartbluetoothkey.utils.CRC16Util;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class CarStandIn {

    public static final UUID SERVICE_UUID = UUID.fromString("0000ff50-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTER_UUID = UUID.fromString("0000ff51-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String deviceCode;
    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<byte[]> receivedFrames = new ArrayList<byte[]>();
    private final List<byte[]> receivedTestFrames = new ArrayList<byte[]>();

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic character;
    private boolean notifying;
    private ByteArrayOutputStream pack;
    private byte[] version = {0, 0, 0, 0, 1};
    private int serial;

    /**
     * Turns Bluetooth on and puts a car in range that advertises deviceCode as its name.
     */
    public static CarStandIn install(String deviceCode) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        int h = deviceCode.hashCode();
        String mac = String.format("C0:4B:%02X:%02X:%02X:%02X", h >>> 24, h >>> 16 & 0xFF, h >>> 8 & 0xFF, h & 0xFF);
        CarStandIn car = new CarStandIn(deviceCode, adapter.getRemoteDevice(mac));
        car.advertise(adapter);
        return car;
    }

    private CarStandIn(String deviceCode, BluetoothDevice device) {
        this.deviceCode = deviceCode;
        this.device = device;
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(deviceCode);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadow.setCreatedBond(true);
        shadow.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                accept(gatt);
            }
        });
    }

    public String getAddress() {
        return device.getAddress();
    }

    /** The IDs of the 7E frames received, in order. */
    public List<Integer> getReceivedIds() {
        List<Integer> ids = new ArrayList<Integer>();
        for (byte[] frame : receivedFrames) {
            ids.add(frame[1] & 0xFF);
        }
        return ids;
    }

    /** The 55AA frames received, without the zero bytes before them and unescaped. */
    public List<byte[]> getReceivedTestFrames() {
        return receivedTestFrames;
    }

    /** Notifies one 7E frame with this ID and these parameters (nothing while notify is off). */
    public void sendFrame(int id, byte... params) {
        notifyApp(encode(id, (int) (65535 * Math.random()), params));
    }

    /** Signal strength: the last parameter is the magnitude, 0..127. */
    public void sendRssi(int magnitude) {
        sendFrame(0x06, (byte) magnitude);
    }

    /** Settings, as the last three parameters: auto unlock, auto lock, close-window action index. */
    public void sendSettings(boolean autoUnlock, boolean autoLock, int closeWinIndex) {
        sendFrame(0x22, (byte) (autoUnlock ? 1 : 0), (byte) (autoLock ? 1 : 0), (byte) closeWinIndex);
    }

    /** The car drops the link (goes out of range). */
    public void dropLink() {
        if (gatt != null) {
            shadowOf(gatt).notifyDisconnection(device.getAddress());
        }
    }

    // ---------------------------------------------------------------- radio

    private void advertise(BluetoothAdapter adapter) {
        byte[] name = deviceCode.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[5 + name.length];
        data[0] = 2;
        data[1] = 0x01;                          // flags
        data[2] = 0x06;                          // LE general discoverable, no BR/EDR
        data[3] = (byte) (name.length + 1);
        data[4] = 0x09;                          // complete local name
        System.arraycopy(name, 0, data, 5, name.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(data), -60,
                SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private void accept(BluetoothGatt newGatt) {
        final ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(CHARACTER_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(c);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(c);

        gatt = newGatt;
        character = c;
        app = shadow.getGattCallback();
        notifying = false;
        pack = null;
        shadow.setGattCallback(new Link(newGatt, app));
        // the link comes up a moment later, as over the air
        handler.post(new Runnable() {
            @Override
            public void run() {
                shadow.notifyConnection(device.getAddress());
            }
        });
    }

    // Sits between the GATT and the app's callback: sees what the app writes, passes every callback on.
    private class Link extends BluetoothGattCallback {
        private final BluetoothGatt linkGatt;
        private final BluetoothGattCallback appCallback;

        Link(BluetoothGatt linkGatt, BluetoothGattCallback appCallback) {
            this.linkGatt = linkGatt;
            this.appCallback = appCallback;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (linkGatt == gatt && newState == BluetoothProfile.STATE_DISCONNECTED) {
                notifying = false;
                pack = null;
            }
            appCallback.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            appCallback.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (linkGatt == gatt && CLIENT_CONFIG.equals(d.getUuid())) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            appCallback.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            final byte[] value = c.getValue().clone();
            appCallback.onCharacteristicWrite(g, c, status);
            if (linkGatt == gatt) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        received(value);
                    }
                });
            }
        }
    }

    private void notifyApp(byte[] value) {
        if (!notifying) {
            return;
        }
        character.setValue(value);
        app.onCharacteristicChanged(gatt, character, value);
    }

    // ---------------------------------------------------------------- frames

    private void received(byte[] w) {
        if (pack != null || (w.length >= 3 && w[0] == 0x7E && w[1] == 0x55 && w[2] == (byte) 0xAA)) {
            gatherPackage(w);
            return;
        }
        if (w.length >= 11 && w[0] == 0x7E && w[w.length - 2] == 0x0D && w[w.length - 1] == 0x0A) {
            byte[] frame = decode(w);
            receivedFrames.add(frame);
            notifyApp(encode(0xA0, (frame[2] & 0xFF) << 8 | (frame[3] & 0xFF), new byte[0]));
            return;
        }
        int at = 0;
        while (at < w.length && w[at] == 0) {
            at++;
        }
        if (w.length - at >= 6 && w[at] == 0x55 && w[at + 1] == (byte) 0xAA) {
            testFrame(Arrays.copyOfRange(w, at, w.length));
        }
    }

    // 7E, the logical frame reversed with 1 added to each byte, 0D 0A
    private static byte[] decode(byte[] w) {
        byte[] frame = new byte[w.length - 3];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) (w[w.length - 3 - i] - 1);
        }
        return frame;
    }

    private byte[] encode(int id, int msgId, byte[] params) {
        serial++;
        byte[] frame = new byte[8 + params.length];
        frame[0] = (byte) params.length;
        frame[1] = (byte) id;
        frame[2] = (byte) (msgId >> 8);
        frame[3] = (byte) msgId;
        frame[4] = (byte) (serial >> 8);
        frame[5] = (byte) serial;
        System.arraycopy(params, 0, frame, 8, params.length);
        byte[] covered = new byte[6 + params.length];
        System.arraycopy(frame, 0, covered, 0, 6);
        System.arraycopy(params, 0, covered, 6, params.length);
        int crc = CRC16Util.calcCrc16(covered, 0, covered.length);
        frame[6] = (byte) (crc >> 8);
        frame[7] = (byte) crc;

        byte[] w = new byte[frame.length + 3];
        w[0] = 0x7E;
        for (int i = 0; i < frame.length; i++) {
            w[frame.length - i] = (byte) (frame[i] + 1);
        }
        w[w.length - 2] = 0x0D;
        w[w.length - 1] = 0x0A;
        return w;
    }

    // a firmware package: 7E, the 55AA frame with 7D as 7D01 and 7E as 7D02, 7E
    private void gatherPackage(byte[] w) {
        if (pack == null) {
            pack = new ByteArrayOutputStream();
        }
        pack.write(w, 0, w.length);
        byte[] all = pack.toByteArray();
        if (all.length < 2 || all[all.length - 1] != 0x7E) {
            return;
        }
        pack = null;
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        for (int i = 1; i < all.length - 1; i++) {
            if (all[i] == 0x7D && i + 2 < all.length) {
                frame.write(all[++i] == 0x02 ? 0x7E : 0x7D);
            } else {
                frame.write(all[i]);
            }
        }
        testFrame(frame.toByteArray());
    }

    // 55 AA, LEN (2, counts CMD..SUM), CMD, payload, SUM (of LEN..payload)
    private void testFrame(byte[] f) {
        receivedTestFrames.add(f);
        int cmd = f[4] & 0xFF;
        if (cmd == 0x33) {
            answerTest(0xB3, version);
        } else if ((cmd == 0x71 || cmd == 0x73 || cmd == 0x74) && f.length >= 11) {
            byte[] named = Arrays.copyOfRange(f, 5, 10);
            if (cmd == 0x74) {
                version = named;
            }
            answerTest(cmd | 0x80, Arrays.copyOf(named, 6));
        } else {
            answerTest(cmd | 0x80, new byte[2]);
        }
    }

    private void answerTest(int cmd, byte[] payload) {
        byte[] f = new byte[6 + payload.length];
        f[0] = 0x55;
        f[1] = (byte) 0xAA;
        f[2] = (byte) ((payload.length + 2) >> 8);
        f[3] = (byte) (payload.length + 2);
        f[4] = (byte) cmd;
        System.arraycopy(payload, 0, f, 5, payload.length);
        int sum = 0;
        for (int i = 2; i < f.length - 1; i++) {
            sum += f[i];
        }
        f[f.length - 1] = (byte) sum;
        notifyApp(f);
    }
}
