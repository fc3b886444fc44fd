package com.app.smartbluetoothkey.bean;

import java.util.List;

/**
 * 功能描述：车辆联网状态 {"list":{"car":[...]}}
 */
public class CarNetDataBean {

    private MyList list;

    public MyList getList() {
        return list;
    }

    public static class MyList {
        private List<Car> car;

        public List<Car> getCar() {
            return car;
        }

        /**
         * isOnline is "True" or "False"; itvtime is the last report, "yyyy-MM-dd HH:mm:ss"; sta
         * holds "启动" (running) or "熄火" (stopped).
         */
        public static class Car {
            private String gprs;
            private String isOnline;
            private String itvtime;
            private String sta;

            public String getGprs() {
                return gprs;
            }

            public String getIsOnline() {
                return isOnline;
            }

            public String getItvtime() {
                return itvtime;
            }

            public String getSta() {
                return sta;
            }
        }
    }
}
