/*
 * Static helpers that format the current time, reformat server timestamps, measure the gap between
 * two timestamp strings, compare timestamps as plain numbers, and render elapsed time as relative
 * text. Every call builds its own SimpleDateFormat, which uses the device's default locale and
 * time zone. On a parse failure the stack trace is printed and a fallback is returned: null from
 * formatTime, 0 from dateDiff, and the unchanged input from getStandardDate. The comparison
 * methods rely on getTime(5) and getTime(3) producing digit strings that match the stripped input.
 */
package com.wellatec.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormate {

    /**
     * Only types 0 to 8 choose a pattern; any other value leaves the formatter null and the call
     * throws. For example, type 0 at 2:30:05 PM returns "14:30:05", and type 4 returns "143005".
     */
    public static String getTime(int type) {
        SimpleDateFormat formatter = null;
        Date curDate = new Date(System.currentTimeMillis());
        if (type == 0)
            formatter = new SimpleDateFormat("HH:mm:ss");
        else if (type == 1)
            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        else if (type == 2)
            formatter = new SimpleDateFormat("yyyyMMdd");
        else if (type == 3)
            formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        else if (type == 4)
            formatter = new SimpleDateFormat("HHmmss");
        else if (type == 5)
            formatter = new SimpleDateFormat("yyyyMMddHHmm");
        else if (type == 6)
            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        else if (type == 7)
            formatter = new SimpleDateFormat("MM-dd HH:mm");
        else if (type == 8)
            formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(curDate);
    }

    /**
     * Converts "yyyy/MM/dd HH:mm:ss" to "yyyy-MM-dd HH:mm" and drops the seconds. It returns null
     * when the input does not parse.
     */
    public static String formatTime(String time) {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        SimpleDateFormat sd2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String newTime = null;
        try {
            Date date = sd.parse(time);
            newTime = sd2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newTime;
    }

    /**
     * @param startTime 开始时间
     * @param EndTime   结束时间
     * @return 时间差(minute)
     */
    @SuppressWarnings({"unused", "unused"})
    public static int dateDiff(String startTime, String EndTime) {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数
        long nh = 1000 * 60 * 60;// 一小时的毫秒数
        long nm = 1000 * 60;// 一分钟的毫秒数
        long ns = 1000;// 一秒钟的毫秒数
        long diff;
        long day = 0;
        long hour = 0;
        long min = 0;
        long sec = 0;
        int extraTime = 0;
        try {
            diff = sd.parse(EndTime).getTime() - sd.parse(startTime).getTime();
            day = diff / nd;
            hour = diff % nd / nh;
            min = diff % nd % nh / nm;
            sec = diff % nd % nh % nm / ns;
            extraTime = (int) (day * 24 * 60 + hour * 60 + min);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return extraTime;
    }

    /**
     * @param EndTime   结束时间
     * @param startTime 开始时间
     * @return 返回时间差(分钟/小时/天)
     */
    @SuppressWarnings({"unused", "unused"})
    public static int dateDiff(int type, String startTime, String EndTime) {
        SimpleDateFormat sd;
        if (type == 3)
            sd = new SimpleDateFormat("yyyy-MM-dd");
        else
            sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数
        long nh = 1000 * 60 * 60;// 一小时的毫秒数
        long nm = 1000 * 60;// 一分钟的毫秒数
        long ns = 1000;// 一秒钟的毫秒数
        long diff;
        long day = 0;
        long hour = 0;
        long min = 0;
        long sec = 0;
        int extraTime = 0;
        try {
            diff = sd.parse(EndTime).getTime() - sd.parse(startTime).getTime();
            day = diff / nd;
            hour = diff % nd / nh;
            min = diff % nd % nh / nm;
            sec = diff % nd % nh % nm / ns;
            if (type == 1)
                extraTime = (int) (day * 24 + hour);
            else if (type == 2)
                extraTime = (int) (day * 24 * 60 + hour * 60 + min);
            else if (type == 3)
                extraTime = (int) (day);
            else
                extraTime = (int) (day * 24 * 60 + hour * 60 + min);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return extraTime;
    }

    /**
     * 比较时间的大小
     *
     * @param time 时间
     * @return true 可操作
     */
    public static boolean checkTime(String time) {
        if (!TextUtils.isEmpty(time)) {
            time = time.replace("-", "");
            time = time.replace(":", "");
            time = time.replace(" ", "");
            if ((Long.parseLong(time) - Long.parseLong(getTime(5))) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 比较时间的大小
     *
     * @param time 时间
     * @return true 可操作
     */
    public static boolean checkServiceTime(String time) {
        if (!TextUtils.isEmpty(time)) {
            time = time.replace("/", "");
            time = time.replace(":", "");
            time = time.replace(" ", "");
            if ((Long.parseLong(time) - Long.parseLong(getTime(3))) > 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * 比较时间的大小
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @return true 可操作
     */
    public static boolean checkTime(String startTime, String endTime) {
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            startTime = startTime.replace("-", "");
            startTime = startTime.replace(":", "");
            startTime = startTime.replace(" ", "");
            endTime = endTime.replace("-", "");
            endTime = endTime.replace(":", "");
            endTime = endTime.replace(" ", "");
            if ((Long.parseLong(endTime) - Long.parseLong(startTime)) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the input unchanged when it does not parse as "yyyy/MM/dd HH:mm:ss".
     */
    public static String getStandardDate(String strTime) {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        StringBuffer sb = new StringBuffer();
        long t = 0;
        long day = 0, hour = 0, minute = 0, mill = 0;
        try {
            t = sd.parse(strTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return strTime;
        }
        long time = System.currentTimeMillis() - t;
        // time / 1000 is integer division, so whole seconds are truncated before ceil. Minutes,
        // hours and days divide by a float and are rounded up. For example, 90000 ms gives 90
        // seconds, 2 minutes, 1 hour and 1 day, so the result is "2分钟前".
        mill = (long) Math.ceil(time / 1000);
        minute = (long) Math.ceil(time / 60 / 1000.0f);
        hour = (long) Math.ceil(time / 60 / 60 / 1000.0f);
        day = (long) Math.ceil(time / 24 / 60 / 60 / 1000.0f);
        // A unit is used only when its rounded-up count is above 1, and the checks run from days
        // down to seconds.
        if (day - 1 > 0) {
            sb.append(day + "天");
        } else if (hour - 1 > 0) {
            // A gap between 23 and 24 hours rounds up to 24 hours while days is still 1, so it is
            // shown as one day instead.
            if (hour >= 24) {
                sb.append("1天");
            } else {
                sb.append(hour + "小时");
            }
        } else if (minute - 1 > 0) {
            if (minute == 60) {
                sb.append("1小时");
            } else {
                sb.append(minute + "分钟");
            }
        } else if (mill - 1 > 0) {
            // At exactly 60000 ms, minutes round to 1, so this branch is reached with 60 seconds
            // and shows one minute.
            if (mill == 60) {
                sb.append("1分钟");
            } else {
                sb.append(mill + "秒");
            }
        } else {
            sb.append("刚刚");
        }
        if (!sb.toString().equals("刚刚")) {
            sb.append("前");
        }
        return sb.toString();
    }
}
