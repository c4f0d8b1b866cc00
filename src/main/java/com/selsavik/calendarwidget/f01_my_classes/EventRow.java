/*
 * Plain display data for one row of the event list adapter.
 */
package com.selsavik.calendarwidget.f01_my_classes;

public class EventRow {
    public long id;
    public String title;
    public String subtitle;
    public int color;
    public String rruleText;

}
