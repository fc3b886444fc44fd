/*
 * Replaces two-character pieces of a string at even offsets.
 */
package com.app.smartbluetoothkey.utils;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {

    /**
     * 将原字符串按两个字符分段，等于s1的段替换为s2
     */
    public static String replace(String original, String s1, String s2) {
        String result = "";
        String temp;
        List list = new ArrayList();
        // Pieces start at 0, 2, 4 only, so "1A1B" with s1 "A1" is unchanged, while "A1B2A1" with
        // s2 "FF" becomes "FFB2FF". An odd length leaves a one-character last piece.
        for (int i = 0; i < original.length(); i += 2) {
            int temp_index = i + 2;
            if (temp_index > original.length()) {
                temp_index = original.length();
            }
            temp = original.substring(i, temp_index);
            if (temp.equals(s1)) {
                list.add(s2);
            } else {
                list.add(temp);
            }
        }
        for (int i = 0; i < list.size(); i++) {
            result = result + list.get(i);
        }
        return result;
    }

}
