/*
 * Checks CalendarUtils's date strings: formatDate gives "yyyy-MM-dd HH:mm", formatMonth and
 * formatDateKey give its first 7 and 10 characters, and compareDates orders two formatDate
 * strings, including across a year boundary.
 */
package com.selsavik.calendarwidget.f01_my_classes;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.GregorianCalendar;

/** Issue 5: the date order and the cuts of formatDate that the event lists rest on. */
public class CalendarUtilsTest {

    @Test
    public void datesCompareInOrderAndCutToMonthAndDay() {
        // GregorianCalendar months count from zero, so 11 is December and 0 is January.
        GregorianCalendar evening = new GregorianCalendar(2024, 11, 31, 21, 5);
        GregorianCalendar morning = new GregorianCalendar(2024, 11, 31, 9, 30);
        GregorianCalendar nextYear = new GregorianCalendar(2025, 0, 1, 0, 0);
        String date = CalendarUtils.formatDate(evening);
        assertEquals("2024-12-31 21:05", date);
        assertEquals(CalendarUtils.formatMonth(evening), date.substring(0, 7));
        // The date key is the first 10 characters, "2024-12-31".
        assertEquals(CalendarUtils.formatDateKey(evening), date.substring(0, 10));

        assertEquals(CalendarConstants.dateSame, CalendarUtils.compareDates(date, CalendarUtils.formatDate(evening)));
        assertEquals(CalendarConstants.dateBefore, CalendarUtils.compareDates(CalendarUtils.formatDate(morning), date));
        // 1 January of the next year compares after 31 December.
        assertEquals(CalendarConstants.dateAfter, CalendarUtils.compareDates(CalendarUtils.formatDate(nextYear), date));
    }
}
