/*
 * Holds the app version the server reports, with its release notes in content and the update flag
 * in versionUpdate. There are no setters, so the values come only from deserialization.
 */
package com.app.smartbluetoothkey.bean;

/**
 * 功能描述：服务器上的App版本
 */
public class AppVersionBean {

    /**
     * versionUpdate "1" is a forced update.
     */
    private int versionCode;
    private String versionName;
    private String content;
    private String versionUpdate;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getContent() {
        return content;
    }

    public String getVersionUpdate() {
        return versionUpdate;
    }
}
