package com.clj.fastble.callback;

// Stands in for FastBle (com.clj.fastble, not served by any registry): notify on, and the notified values.

import com.clj.fastble.exception.BleException;

public abstract class BleNotifyCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
