package com.selsavik.calendarwidget.f01_my_classes;

/**
 * Calendar row.
 * It is just an array of 7 days, each initialized to an empty DayEvents object.
 */
public class WeekRow {
    public DayEvents[] days;

    public WeekRow() {
        days = new DayEvents[7];
        initDays();
    }

    /**
     * Fills all 7 slots so callers can set days[j].day without null checks.
     */
    public void initDays() {
        for (int i = 0 ; i < 7 ; i++) {
        days[i] = new DayEvents();
        }
    }
}
