/*
 * Rebuilds every cell through draw() on each change of month, mark or selection, and calls the
 * listeners directly on the calling thread.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for CalendarView 3.x (library not served): a month grid of day cells, Sunday first.
 * Days found in the scheme map are marked; tapping a day selects it and reports it to the select
 * listener; scrolling to the previous or next month redraws the grid and reports the month (and a
 * new year) to their listeners.
 */
public class CalendarView extends GridLayout {

    public interface OnCalendarSelectListener {
        /**
         * This stub sets no date range and never calls onCalendarOutOfRange, unlike the library,
         * which calls it when a day outside its set range is chosen.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnWeekChangeListener {
        void onWeekChange(List<Calendar> weekCalendars);
    }

    private static final int MARK_COLOR = 0xFFB3E5FC;
    private static final int SELECT_COLOR = 0xFF1E88E5;

    private final Calendar today = new Calendar();
    private int shownYear;
    private int shownMonth;
    private Calendar selected;
    private Map<String, Calendar> schemes = new HashMap<>();
    private OnCalendarSelectListener selectListener;
    private OnYearChangeListener yearListener;
    private OnMonthChangeListener monthListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(7);
        java.util.Calendar now = java.util.Calendar.getInstance();
        today.setYear(now.get(java.util.Calendar.YEAR));
        today.setMonth(now.get(java.util.Calendar.MONTH) + 1);
        today.setDay(now.get(java.util.Calendar.DAY_OF_MONTH));
        shownYear = today.getYear();
        shownMonth = today.getMonth();
        selected = today;
        draw();
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthListener = listener;
    }

    /** The month grid has no week view: no week change is reported. */
    public void setOnWeekChangeListener(OnWeekChangeListener listener) {
    }

    public int getCurYear() {
        return today.getYear();
    }

    public int getCurMonth() {
        return today.getMonth();
    }

    public int getCurDay() {
        return today.getDay();
    }

    /** Shows today's month and selects today. */
    public void scrollToCurrent() {
        showMonth(today.getYear(), today.getMonth());
        select(today, false);
    }

    /**
     * The smoothScroll argument is ignored here, so the grid jumps to the new month at once,
     * whereas the library animates the scroll when it is true.
     */
    public void scrollToPre(boolean smoothScroll) {
        showMonth(shownMonth == 1 ? shownYear - 1 : shownYear, shownMonth == 1 ? 12 : shownMonth - 1);
    }

    public void scrollToNext(boolean smoothScroll) {
        showMonth(shownMonth == 12 ? shownYear + 1 : shownYear, shownMonth == 12 ? 1 : shownMonth + 1);
    }

    /** Marks the days whose "yyyyMMdd" key is in the map; the map replaces the earlier marks. */
    public void setSchemeDate(Map<String, Calendar> map) {
        schemes = map == null ? new HashMap<String, Calendar>() : map;
        draw();
    }

    /** The day cell's calendar, as the listeners get it (with its scheme when marked). */
    public Calendar dayOf(int day) {
        Calendar c = new Calendar();
        c.setYear(shownYear);
        c.setMonth(shownMonth);
        c.setDay(day);
        Calendar scheme = schemes.get(c.toString());
        if (scheme != null) {
            c.setScheme(scheme.getScheme());
        }
        return c;
    }

    private void showMonth(int year, int month) {
        boolean yearChanged = year != shownYear;
        boolean monthChanged = yearChanged || month != shownMonth;
        shownYear = year;
        shownMonth = month;
        draw();
        if (yearChanged && yearListener != null) {
            yearListener.onYearChange(year);
        }
        if (monthChanged && monthListener != null) {
            monthListener.onMonthChange(year, month);
        }
    }

    private void select(Calendar calendar, boolean isClick) {
        selected = dayOf(calendar.getDay());
        draw();
        if (selectListener != null) {
            selectListener.onCalendarSelect(selected, isClick);
        }
    }

    private void draw() {
        removeAllViews();
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.clear();
        first.set(shownYear, shownMonth - 1, 1);
        int offset = first.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
        int days = first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        for (int i = 0; i < offset; i++) {
            addView(cell(""), cellParams());
        }
        for (int day = 1; day <= days; day++) {
            final Calendar c = dayOf(day);
            TextView cell = cell(String.valueOf(day));
            if (c.equals(selected)) {
                cell.setBackgroundColor(SELECT_COLOR);
                cell.setTextColor(Color.WHITE);
            } else if (c.getScheme() != null || schemes.containsKey(c.toString())) {
                cell.setBackgroundColor(MARK_COLOR);
            }
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(c, true);
                }
            });
            addView(cell, cellParams());
        }
    }

    private TextView cell(String text) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(Color.DKGRAY);
        cell.setPadding(0, 12, 0, 12);
        return cell;
    }

    private LayoutParams cellParams() {
        LayoutParams params = new LayoutParams(spec(UNDEFINED), spec(UNDEFINED, 1f));
        params.width = 0;
        return params;
    }
}
