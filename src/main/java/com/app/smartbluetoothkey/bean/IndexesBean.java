package com.app.smartbluetoothkey.bean;

/**
 * 功能描述：按首字母索引的列表项
 */
public class IndexesBean {

    /**
     * Set on the phone (LetterUtils.getFirstLetter), not sent by the server.
     */
    private String letter;

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }
}
