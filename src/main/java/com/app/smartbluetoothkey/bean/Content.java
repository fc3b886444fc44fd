/*
 * Holds a server reply as a status string, a message and an ObjEntity payload, with plain
 * accessors and no validation; obj stays null until setObj is called.
 */
package com.app.smartbluetoothkey.bean;

/**
 * 功能描述：http请求接口的数据
 */
public class Content {
    private ObjEntity obj;
    private String message;
    private String status;

    public void setObj(ObjEntity obj){
        this.obj = obj;
    }

    public void setMessage(String message){
        this.message = message;
    }

    public void setStatus(String status){
        this.status = status;
    }
    public ObjEntity getObj(){
        return obj;
    }
    public String getMessage(){
        return message;
    }

    public String getStatus(){
        return status;
    }

    /**
     * Non-static inner class, so creating one with new needs an enclosing Content, as in
     * content.new ObjEntity().
     */
    public class ObjEntity {
        /**
         * The flags default to false and the strings to null when the reply never sets them.
         */
        private boolean isJoint;
        private String leftWords;
        private String phone;
        private String rightWords;
        private boolean isTips;
        private String title;
        private String content;

        public void setIsJoint(boolean isJoint){
        	this.isJoint = isJoint;
        }
        public void setLeftWords(String leftWords){
        	this.leftWords = leftWords;
        }
        public void setPhone(String phone){
        	this.phone = phone;
        }
        public void setRightWords(String rightWords){
        	this.rightWords = rightWords;
        }
        public void setIsTips(boolean isTips){
            this.isTips = isTips;
        }
        public void setTitle(String title){
        	this.title = title;
        }
        public void setContent(String content){
        	this.content = content;
        }
        /**
         * The boolean getters use an isIs prefix because the fields are already named isJoint and
         * isTips.
         */
        public boolean isIsJoint(){
            return isJoint;
        }
        public String getLeftWords(){
        	return leftWords;
        }
        public String getPhone(){
        	return phone;
        }
        public String getRightWords(){
        	return rightWords;
        }
        /**
         * Setting isTips does not affect title or content, so callers check this flag and the text
         * fields on their own.
         */
        public boolean isIsTips(){
        	return isTips;
        }
        public String getTitle(){
        	return title;
        }
        public String getContent(){
        	return content;
        }
    }
}
