/*
 * Converts between "yyyy-MM-dd HH:mm:ss" strings, millisecond timestamps and short display
 * strings, all in the device's default time zone. The parsing methods swallow failures and fall
 * back to zero. The formatting methods that take a string timestamp throw on text that is not a
 * number. stampToHMForSys picks its format through isToday and isYesterday.
 */
package com.dramevel.kooclassandroidcommonmodule.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * 将字符串转为时间戳
     *
     * @param time
     * @return
     */
    public static String dateToStamp(String time) {
        // Stays "0" when parsing fails, including on null or text that does not match the pattern,
        // so callers cannot tell a failure from the epoch itself.
        String res = "0";
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = simpleDateFormat.parse(time);
            long ts = date.getTime();
            res = String.valueOf(ts);
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * 将 yyyy-MM-dd HH:mm:ss 格式的时间字符串转换为时间戳
     *
     * @param s 时间字符串
     * @return 时间戳
     */
    public static long dateToStampL(String s) {
        // Same parse as dateToStamp, but the milliseconds come back as a long, and 0 on any
        // failure.
        long res = 0;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = simpleDateFormat.parse(s);
            res = date.getTime();
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * 时间戳转String 格式 yyyy-MM-dd HH:mm:ss
     *
     * @param ts
     * @return
     */
    public static String stampToDate(String ts){
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // new Long throws NumberFormatException for null or non-numeric text, and nothing here
        // catches it.
        long lt = new Long(ts);
        Date date = new Date(lt);
        res = simpleDateFormat.format(date);
        return res;
    }

    public static String stampToMS(String ts){
        String res;
        // Only the minute and second fields of the instant are formatted. A duration in
        // milliseconds therefore reads as mm:ss when it is under an hour and the zone offset is a
        // whole number of hours: 90000 gives 01:30.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
        long lt = new Long(ts);
        Date date = new Date(lt);
        res = simpleDateFormat.format(date);
        return res;
    }

    public static String stampToHMForSys(String ts) {
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        long lt = new Long(ts);
        Date date = new Date(lt);
        res = simpleDateFormat.format(date);
        // Today shows just the time, and yesterday adds the 昨天 prefix. Anything else, including
        // later days, falls through to the month-day form.
        if (isToday(lt)) {
            return res;
        }
        if (isYesterday(lt)) {
            return "昨天" + " " + res;
        }
        return stampToMDHM(lt);
    }

    /**
     * 时间戳转String 格式 MM月dd HH:mm
     * @param ts
     * @return
     */
    public static String stampToMDHM(long ts){
        String res;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd HH:mm");
            Date date = new Date(ts);
            res = simpleDateFormat.format(date);
        }catch (Exception e){
            res = "";
        }
        return res;
    }

    /**
     * Null throws on unboxing. Both checks compare the calendar year first, then the day of year,
     * in the device time zone; isYesterday compares them with the day before today.
     */
    public static boolean isToday(Long time) {
        Calendar now = Calendar.getInstance();
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTimeInMillis(time);
        if (timeCalendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            int nowDay = now.get(Calendar.DAY_OF_YEAR);
            int timeDay = timeCalendar.get(Calendar.DAY_OF_YEAR);
            int sub = nowDay - timeDay;
            return sub == 0;
        } else {
            return false;
        }
    }

    public static boolean isYesterday(Long time) {
        Calendar now = Calendar.getInstance();
        // Moving back one day with add also moves back the year on the first day of a year, so the
        // year check below still matches yesterday's timestamps.
        now.add(Calendar.DAY_OF_YEAR, -1);
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTimeInMillis(time);
        if (timeCalendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            int nowDay = now.get(Calendar.DAY_OF_YEAR);
            int timeDay = timeCalendar.get(Calendar.DAY_OF_YEAR);
            int sub = nowDay - timeDay;
            return sub == 0;
        } else {
            return false;
        }
    }

}
