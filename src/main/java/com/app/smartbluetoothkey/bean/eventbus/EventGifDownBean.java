/*
 * Wraps one boolean that says whether a download succeeded; it is set at construction and can be
 * changed later through its setter.
 */
package com.app.smartbluetoothkey.bean.eventbus;

public class EventGifDownBean {
    private boolean downSucceed;

    public EventGifDownBean(boolean downSucceed) {
        this.downSucceed = downSucceed;
    }

    public boolean isDownSucceed() {
        return downSucceed;
    }

    public void setDownSucceed(boolean downSucceed) {
        this.downSucceed = downSucceed;
    }
}
