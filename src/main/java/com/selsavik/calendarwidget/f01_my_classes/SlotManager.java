/*
 * Keeps a reusable list of day slots: initSlots first grows the list to monthSize, then gives each
 * of the first monthSize slots a consecutive day from startDay and empties its events.
 */
package com.selsavik.calendarwidget.f01_my_classes;

import java.util.ArrayList;

public class SlotManager {
    public ArrayList<DayEvents> slots = new ArrayList<>();

    public void initSlots(CalendarDay startDay, int monthSize) {

        // The list only grows; slots past monthSize left from an earlier, longer call keep their
        // old day and events.
        while (slots.size() < monthSize) {
            DayEvents dayProxy = new DayEvents();
            slots.add(dayProxy);
        }

        // Works on a separate CalendarDay built from startDay, which nextDay then advances once
        // per slot.
        CalendarDay day = new CalendarDay(startDay);

        for (int i = 0; i < monthSize; i++) {
            slots.get(i).day = new CalendarDay(day);
            slots.get(i).events.clear();
            day.nextDay();
        }
    }
}
