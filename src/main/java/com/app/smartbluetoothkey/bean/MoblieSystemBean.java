/*
 * Plain data holder describing the phone and its software, with one getter and setter per field
 * and no validation; every value, resolution and density included, is kept as text.
 */
package com.app.smartbluetoothkey.bean;

/**
 * 功能描述：手机系统信息类
 */
public class MoblieSystemBean {
    /**
     * All seven fields start non-null, so getters never return null unless a setter has been given
     * null.
     */
    private String mobileModel ="";     //手机型号
    private String imei = "";           //手机IMEI号
    private String screenSize ="";      //手机屏幕分辨率
    private String pixelDensity = "";   //手机像素密度
    private String sysVersion = "";     //手机操作系统的版本号
    private String sysSoftVersion = ""; //系统软件的版本号
    private String appVersion = "";     //协约版本号

    public String getMobileModel() {
        return mobileModel;
    }

    /**
     * Any string, null included, replaces the default; nothing checks its format.
     */
    public void setMobileModel(String mobileModel) {
        this.mobileModel = mobileModel;
    }

    public String getImei() {
        return imei;
    }

    /**
     * No check is made on the IMEI length or digits; whatever is passed is stored.
     */
    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getScreenSize() {
        return screenSize;
    }

    public void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
    }

    public String getPixelDensity() {
        return pixelDensity;
    }

    public void setPixelDensity(String pixelDensity) {
        this.pixelDensity = pixelDensity;
    }

    public String getSysVersion() {
        return sysVersion;
    }

    public void setSysVersion(String sysVersion) {
        this.sysVersion = sysVersion;
    }

    public String getSysSoftVersion() {
        return sysSoftVersion;
    }

    public void setSysSoftVersion(String sysSoftVersion) {
        this.sysSoftVersion = sysSoftVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
