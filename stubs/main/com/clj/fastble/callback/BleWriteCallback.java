package com.clj.fastble.callback;

// Stands in for FastBle (com.clj.fastble, not served by any registry): write result.

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {

    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
