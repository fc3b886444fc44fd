/*
 * One control grid cell. The caller sets a display name and an icon, given as a drawable resource
 * id that is passed to setImageResource.
 */
package com.app.smartbluetoothkey.bean;

/**
 * 功能描述：控车菜单项
 */
public class MenuBean {

    private String name;
    private int icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
