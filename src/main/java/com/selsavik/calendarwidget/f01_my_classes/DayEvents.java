/*
 * Pairs one calendar day with the events listed for it.
 */
package com.selsavik.calendarwidget.f01_my_classes;

import java.util.ArrayList;

public class DayEvents {
    public CalendarDay day;
    public ArrayList<EventItem> events = new ArrayList<>();
}
