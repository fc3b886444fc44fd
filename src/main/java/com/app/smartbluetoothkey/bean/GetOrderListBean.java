/*
 * Wraps a list of command records, each holding the command text, two status values and a response
 * message; the list stays null until setData is called.
 */
package com.app.smartbluetoothkey.bean;

import java.util.List;

/**
 * 功能描述：查询已命令的数据集合
 */
public class GetOrderListBean {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so new Data() needs an enclosing GetOrderListBean instance.
     */
    public class Data{
        private String cmd;
        /**
         * isOK and isReceive are kept as strings, not booleans, so callers compare text.
         */
        private String isOK;
        private String isReceive;
        private String response_message;

        public String getCmd() {
            return cmd;
        }

        public void setCmd(String cmd) {
            this.cmd = cmd;
        }

        public String getIsOK() {
            return isOK;
        }

        public void setIsOK(String isOK) {
            this.isOK = isOK;
        }

        public String getIsReceive() {
            return isReceive;
        }

        public void setIsReceive(String isReceive) {
            this.isReceive = isReceive;
        }

        public String getResponse_message() {
            return response_message;
        }

        public void setResponse_message(String response_message) {
            this.response_message = response_message;
        }
    }
}
