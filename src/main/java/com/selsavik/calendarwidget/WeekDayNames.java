/*
 * Returns seven short localized weekday names, starting at a Calendar day-of-week constant. It
 * steps a calendar one day at a time from a fixed date and formats each day with the "E" pattern.
 */
package com.selsavik.calendarwidget;

import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WeekDayNames {

    public static List<String> getWeekDayNames(int startWeekDay) {
        Calendar weekStartCal = Calendar.getInstance();
        weekStartCal.set(2013, Calendar.SEPTEMBER, startWeekDay + 7, 0, 0, 0);
        List<String> weekDays = new ArrayList<>(7);
        for (int i = 0; i < 7; i ++, weekStartCal.add(Calendar.DAY_OF_MONTH, 1)) {
            weekDays.add(DateFormat.format("E", weekStartCal).toString());
        }

        return weekDays;
    }
}
