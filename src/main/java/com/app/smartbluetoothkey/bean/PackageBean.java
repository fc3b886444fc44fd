package com.app.smartbluetoothkey.bean;

/**
 * 功能描述：充值套餐
 */
public class PackageBean {

    /**
     * discountPrice is in cents (9900 is ￥99.0). dimension is the unit of num: 1 year, 2 month,
     * 3 day.
     */
    private int id;
    private String name;
    private int discountPrice;
    private int dimension;
    private int num;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getDiscountPrice() {
        return discountPrice;
    }

    public int getDimension() {
        return dimension;
    }

    public int getNum() {
        return num;
    }
}
