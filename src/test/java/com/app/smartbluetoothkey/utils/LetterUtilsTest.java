/*
 * Checks that a Chinese string gives the upper-case pinyin initial of its first character.
 */
package com.app.smartbluetoothkey.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LetterUtilsTest {

    @Test
    public void chineseBrandNameIndexesUnderItsPinyinInitial() {
        assertEquals("B", LetterUtils.getFirstLetter("宝马"));
    }
}
