package com.haibin.calendarview;

import java.io.Serializable;

/**
 * Stand-in for CalendarView's day (library not served): a year, month (1-12) and day, with an
 * optional scheme text that marks the day in the grid. toString() gives "yyyyMMdd", the
 * key of the scheme map.
 */
public class Calendar implements Serializable {
    private int year;
    private int month;
    private int day;
    private String scheme;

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

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Calendar)) {
            return false;
        }
        Calendar c = (Calendar) o;
        return c.year == year && c.month == month && c.day == day;
    }

    @Override
    public int hashCode() {
        return (year * 100 + month) * 100 + day;
    }

    @Override
    public String toString() {
        return year + (month < 10 ? "0" : "") + month + (day < 10 ? "0" : "") + day;
    }
}
