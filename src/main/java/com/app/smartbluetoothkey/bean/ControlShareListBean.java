package com.app.smartbluetoothkey.bean;

import java.util.List;

/**
 * 功能描述：控制共享记录
 */
public class ControlShareListBean {

    private List<ObjBean> obj;

    public List<ObjBean> getObj() {
        return obj;
    }

    public static class ObjBean {
        /**
         * id doubles as the share password; endTime is "yyyy-MM-dd HH:mm:ss".
         */
        private String id;
        private String endTime;

        public String getId() {
            return id;
        }

        public String getEndTime() {
            return endTime;
        }
    }
}
