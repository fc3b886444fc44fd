/*
 * Converts between formatted time strings, Date values and epoch milliseconds with
 * SimpleDateFormat. It also trims fixed-layout time strings by position and measures the gap
 * between two dates in seconds.
 */
package com.app.smartbluetoothkey.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * 指定格式时间转时间戳
     */
    public static long getTimeMillis(String time_date, String format) {
        // A new formatter is made per call. A parse failure is printed and 0 is returned, so 0
        // means either the epoch or a failure.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        long date = 0;
        try {
            date = sdf.parse(time_date).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }


    /**
     * 指定格式获取当前时间
     */
    public static String getCurrentDataTime(String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        Date curDate = new Date(System.currentTimeMillis());
        return simpleDateFormat.format(curDate);
    }

    /**
     * 指定格式获取指定时间
     */
    public static String getDataTime(long time, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        Date curDate = new Date(time);
        return simpleDateFormat.format(curDate);
    }

    /**
     * 格式化返回 2018-07-31 17:11
     */
    public static String timeFormat(String time) {
        String timeFt = "";
        try {
            if (!VerifyUtils.isNull(time)) {
                // Keeps the first 16 characters, which for a "yyyy-MM-dd HH:mm:ss" value end at
                // the minutes. A shorter string throws, is caught, and gives "".
                timeFt = time.substring(0, 16);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeFt;
    }

    /**
     * 格式化返回 2018-07-31
     */
    public static String dateFormat(String time) {
        String timeFt = "";
        try {
            if (!VerifyUtils.isNull(time)) {
                // Likewise, the first 10 characters keep "yyyy-MM-dd".
                timeFt = time.substring(0, 10);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeFt;
    }

    public static Date getDate(String time, String format) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale
                    .getDefault());
            // Leading and trailing spaces are trimmed; any failure returns null.
            return simpleDateFormat.parse(time.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @param time    时间
     * @param preTime 上一次时间
     * @return 时间差（秒）
     */
    public static int getDateLead(Date time, Date preTime) {
        // Integer division drops the fraction toward zero: 1999 ms gives 1, and -1999 ms gives -1.
        return (int) ((time.getTime() - preTime.getTime()) / 1000);
    }
}
