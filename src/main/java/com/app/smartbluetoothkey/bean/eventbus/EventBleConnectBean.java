/*
 * Carries a Bluetooth device's name, address and an int state as one mutable value, set together
 * by the constructor and readable or replaceable one field at a time; toString prints all three
 * for logging.
 */
package com.app.smartbluetoothkey.bean.eventbus;

public class EventBleConnectBean {

    private String bleName;
    private String bleAddr;
    /**
     * Holds whatever int the creator passes, with no range check here.
     */
    private int bleState;

    public EventBleConnectBean(String bleName, String bleAddr, int bleState) {
        this.bleName = bleName;
        this.bleAddr = bleAddr;
        this.bleState = bleState;
    }

    public String getBleName() {
        return bleName;
    }

    public void setBleName(String bleName) {
        this.bleName = bleName;
    }

    public String getBleAddr() {
        return bleAddr;
    }

    public void setBleAddr(String bleAddr) {
        this.bleAddr = bleAddr;
    }

    public int getBleState() {
        return bleState;
    }

    public void setBleState(int bleState) {
        this.bleState = bleState;
    }

    @Override
    public String toString() {
        return "EventBleConnectBean{" +
                "bleName='" + bleName + '\'' +
                ", bleAddr='" + bleAddr + '\'' +
                ", bleState=" + bleState +
                '}';
    }
}
