/*
 * Gson fills this class from the WeChat Pay order reply. obj carries what the client needs to
 * start a payment: app id, partner id, prepay id, nonce string, package value, timestamp and
 * signature. All are kept as strings exactly as received and read only through getters.
 */
package com.app.smartbluetoothkey.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：微信支付参数
 */
public class WxNewPayBean {

    private ObjBean obj;

    public ObjBean getObj() {
        return obj;
    }

    public static class ObjBean {
        private String appid;
        private String partnerid;
        private String prepayid;
        private String noncestr;
        /**
         * "package" is a Java keyword, hence the field name.
         */
        @SerializedName("package")
        private String packageX;
        /**
         * timestamp is a String, so it passes through as the server wrote it, with no number
         * conversion.
         */
        private String timestamp;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getPackageX() {
            return packageX;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
