/*
 * Maps a name to a single index letter and sorts IndexesBean lists in place by their stored
 * letter.
 */
package com.app.smartbluetoothkey.utils;

import com.app.smartbluetoothkey.bean.IndexesBean;
import com.ecity.android.tinypinyin.Pinyin;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 拼音和功能相关
 */
public class LetterUtils {


    /**
     * Null or empty gives "", a leading 长 gives "C", and an ASCII letter is upper-cased. A Chinese
     * character gives the upper-cased first letter of its pinyin. Anything else, or an exception,
     * gives "#".
     */
    public static String getFirstLetter(String name) {
        if (name != null && name.length() > 0)
            if (name.startsWith("长"))
                return "C";
            else {
                String c = "#";
                if (name == null) {
                    return c;
                }
                try {
                    char cl = name.charAt(0);
                    if (cl >= 'a' && cl <= 'z' || cl >= 'A' && cl <= 'Z')
                        c = String.valueOf(Character.toUpperCase(cl));
                    else if (Pinyin.isChinese(cl)) {
                        c = Pinyin.toPinyin(cl).substring(0, 1).toUpperCase();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return c;
            }
        else return "";
    }

    /**
     * @param datas 需要排序的数据
     */
    public static <T> void letterSort(final List<? extends IndexesBean> datas) {
        if (datas == null || datas.isEmpty()) {
            return;
        }
        //进行排序
        Collections.sort(datas, new Comparator<IndexesBean>() {
            @Override
            public int compare(IndexesBean o1, IndexesBean o2) {
                // Plain String comparison, so "#" (code 35) sorts ahead of "A" to "Z" (65 to 90).
                return o1.getLetter().compareTo(o2.getLetter());
            }
        });
    }

}
