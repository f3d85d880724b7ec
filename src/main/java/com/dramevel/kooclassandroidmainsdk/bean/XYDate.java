package com.dramevel.kooclassandroidmainsdk.bean;

/**
 * A calendar day (month 1-12). Empty until a year is set. getDateStr() gives "yyyy-MM-dd", the key
 * under which RoomListManager keeps a day's sessions.
 */
public class XYDate {
    private int year;
    private int month;
    private int day;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public boolean isEmpty() {
        return year == 0;
    }

    public String getDateStr() {
        return dateStr(year, month, day);
    }

    public static String dateStr(int year, int month, int day) {
        return year + "-" + (month < 10 ? "0" : "") + month + "-" + (day < 10 ? "0" : "") + day;
    }
}
