package com.app.smartbluetoothkey.bean;

/**
 * 功能描述：流量卡信息
 */
public class RechargeBigNewBean {

    private ObjBean obj;

    public ObjBean getObj() {
        return obj;
    }

    public static class ObjBean {
        /**
         * days is the number of days left; endTime the date they run out, empty when never paid.
         */
        private String simNo;
        private int days;
        private String endTime;

        public String getSimNo() {
            return simNo;
        }

        public int getDays() {
            return days;
        }

        public String getEndTime() {
            return endTime;
        }
    }
}
