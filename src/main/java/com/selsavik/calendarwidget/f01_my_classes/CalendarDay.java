/*
 * Wraps a java.util.Calendar as a day marker with cached year, month, day and weekday values and a
 * "year-month-day" key. Each mutator changes the calendar and then calls updateFields, so the
 * cached fields match the calendar only after such a call. Months follow Calendar and are
 * zero-based in both the key and toIsoString. The copy constructors and setCalendar build a fresh
 * Calendar, so two instances never share one calendar object.
 */
package com.selsavik.calendarwidget.f01_my_classes;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A simple 'CalendarDay' struct object per day containing a few handy values like e.g.:
 * - year
 * - month
 * - day
 * - weekday
 */
public class CalendarDay {
    /**
     * The key is unpadded and zero-based: 5 March 2024 gives "2024-2-5".
     */
    String key;
    int year;
    int month;
    int day;
    int weekday;
    Calendar calendar;

    /**
     * These are the result codes returned by compareDates.
     */
    public static int AFTER = 1;
    public static int EQUAL = 0;
    public static int BEFORE= -1;
    public static int INCOMPARABLE= -2;

    public CalendarDay(CalendarDay day) {
        this.calendar = Calendar.getInstance();
        setCalendar(day.calendar);
        updateFields();
    }

    public CalendarDay() {
        this.calendar = Calendar.getInstance();

        updateFields();

    }

    public CalendarDay(Calendar cal) {
        this.calendar = Calendar.getInstance();
        setCalendar(cal);
        updateFields();
    }

    public CalendarDay(Date d) {
        this.calendar = Calendar.getInstance();
        this.calendar.setTime(d);
    }

    /**
     * Compares the zero-padded toIsoString forms as text, which orders like dates for four-digit
     * years. For example, a = "2024-02-05" and b = "2024-01-31" give a positive result, which
     * returns BEFORE; a negative result returns AFTER.
     */
    public static int compareDates(CalendarDay a, CalendarDay b) {
        int result = a.toIsoString().compareTo(b.toIsoString());
        if (result == 0) {
            return EQUAL;
        }
        else if (result > 0) {
            return BEFORE;
        }
        else if (result < 0) {
            return AFTER;
        }
        else return INCOMPARABLE;
    }

    /**
     * A new SimpleDateFormat is built on each call with the default locale, and it formats the
     * full date and time held by the calendar.
     */
    public String format2(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date d = calendar.getTime();
        String date = format.format(d);
        return date;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    /**
     * Move back to the given day of week (stays if it already is that day).
     */
    public void rewindToWeekday(int dayOfWeek) {
        // Calendar weekdays run from Sunday=1 to Saturday=7. On a Wednesday (4), asking for Monday
        // (2) shifts by -2, asking for Friday (6) shifts by 6-4-7 = -5, and asking for Wednesday
        // shifts by 0.
        int shift = dayOfWeek > calendar.get(Calendar.DAY_OF_WEEK)
                ? dayOfWeek - calendar.get(Calendar.DAY_OF_WEEK) - 7
                : dayOfWeek - calendar.get(Calendar.DAY_OF_WEEK);
        calendar.add(Calendar.DAY_OF_MONTH, shift);
        updateFields();
    }

    public void setCalendar(Calendar cal) {
        // Copies the year, month, day, hour, minute and second into a new instance, leaving the
        // source calendar untouched.
        this.calendar = Calendar.getInstance();
        this.calendar.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        this.calendar.set(Calendar.MONTH, cal.get(Calendar.MONTH));
        this.calendar.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));

        this.calendar.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
        this.calendar.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
        this.calendar.set(Calendar.SECOND, cal.get(Calendar.SECOND));

        updateFields();
    }

    public void setToToday() {
        Calendar cal = Calendar.getInstance();
        setCalendar(cal);
        updateFields();
    }

    public void shiftDays(int quantity) {
        calendar.add(Calendar.DAY_OF_MONTH, quantity);
        updateFields();
    }

    public void clearTime() {
        this.calendar.set(Calendar.HOUR_OF_DAY, 0);
        this.calendar.set(Calendar.MINUTE, 0);
        this.calendar.set(Calendar.SECOND, 0);
        updateFields();
    }

    public void addDays(int d) {
        this.calendar.add(Calendar.DATE, d);
        updateFields();
    }

    public void resetToMonthStart() {
        updateFields();
        // The updateFields call above refreshes year and month from the calendar, so day 1 is set
        // in the current month; the time of day is kept.
        this.calendar.set(year, month, 1);
        updateFields();
    }

    public void updateFields() {
        this.year = this.calendar.get(Calendar.YEAR);
        this.month = this.calendar.get(Calendar.MONTH);
        this.day = this.calendar.get(Calendar.DAY_OF_MONTH);
        this.key = Integer.toString(this.year) + "-" + Integer.toString(this.month) + "-" + Integer.toString(this.day);
        this.weekday = this.calendar.get(Calendar.DAY_OF_WEEK);
    }

    public int getDayOfMonth() {
        int day = this.calendar.get(Calendar.DAY_OF_MONTH);
        return day;
    }

    public int getMonth() {
        int month = this.calendar.get(Calendar.MONTH);
        return month;
    }

    public int getYear() {
        int year = this.calendar.get(Calendar.YEAR);
        return year;
    }

    public String toIsoString() {
        String y = Integer.toString(calendar.get(Calendar.YEAR));
        String m = Integer.toString(calendar.get(Calendar.MONTH));
        String d = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
        // A two-digit year gets "20" prefixed, and month and day are padded to two digits. For
        // example, year 2024, month index 0 and day 7 give "2024-00-07".
        if (y.trim().length() == 2) {
            y = "20" + y.trim();
        }
        if (m.trim().length() == 1) {
            m = "0" + m.trim();
        }
        if (d.trim().length() == 1) {
            d = "0" + d.trim();
        }
        String result = y + "-" + m + "-" + d;
        return result;
    }

    public void nextDay() {
        // advance to next day to the next loop iteration
        this.calendar.add(Calendar.DATE, 1);
        updateFields();
    }


}
