/*
 * Holds one event's title, start and end days and display strings for list and grid rows. The main
 * constructor fills dayText, dateText, timeText and timeRangeText once from the start and end
 * calendars using shared formats, so later changes to start or end leave these strings as they
 * were. The class is Parcelable, but a parcel round trip keeps only the title, date text,
 * description and row index. All other fields come back with their default values.
 */
package com.selsavik.calendarwidget.f01_my_classes;

import android.os.Parcel;
import android.os.Parcelable;

public class EventItem implements Parcelable {
    public String title;
    public CalendarDay start;
    public CalendarDay end;
    public String dayText;
    public String timeText;
    public String endDateText;
    public String startDateText;
    public String timeRangeText;
    public int colorValue;
    public String description;
    public long eventId;

    public String dateText;
    public int rowIndex;
    public int rowType;
    public int monthState;

    public int calendarColor;
    public int allDay;
    public String repeatRule;
    public int currentMonthFlag;

    public EventItem() {
        // do nothing
    }

    /**
     * allDayFlag is compared to exactly 1, and any other value is treated as a timed event. For a
     * timed event, is12hours picks the 12-hour or 24-hour formats, and timeRangeText becomes the
     * start time, " - ", then the end time.
     */
    public EventItem(String t, CalendarDay s, CalendarDay e, int allDayFlag, boolean is12hours) {
        // initialize the object data
        title = t;
        start = s;
        end = e;
        dayText = CalendarConstants.dayMonthFormat.format(start.getCalendar().getTime());
        timeRangeText = "";
        if (allDayFlag == 1) {
            // initialize the object data
            dateText = CalendarConstants.dayMonthFormat.format(start.getCalendar().getTime());
            // set the date/time string
            timeRangeText = "all day";
            // In the all-day branch, timeRangeText and timeText both hold the literal "all day",
            // and end is never read.
            timeText = "all day";
        } else {
            if (is12hours) {
                dateText = CalendarConstants.dayMonthTime12Format.format(start.getCalendar().getTime());
                // set the date/time string
                timeRangeText = CalendarConstants.timeFormat12.format(start.getCalendar().getTime()) + " - " + CalendarConstants.timeFormat12.format(end.getCalendar().getTime());
                timeText = CalendarConstants.timeFormat12.format(start.getCalendar().getTime());
            } else {
                dateText = CalendarConstants.dayMonthTimeFormat.format(start.getCalendar().getTime());
                // set the date/time string
                timeRangeText = CalendarConstants.timeFormat24.format(start.getCalendar().getTime()) + " - " + CalendarConstants.timeFormat24.format(end.getCalendar().getTime());
                timeText = CalendarConstants.timeFormat24.format(start.getCalendar().getTime());
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Parcel support
    ////////////////////////////////////////////////////////////////////////////

    protected EventItem(Parcel in) {
        // Only title, dateText, description and rowIndex survive a parcel. They must be read in
        // the same order writeToParcel writes them.
        title = in.readString();
        dateText = in.readString();
        description = in.readString();
        rowIndex = in.readInt();
    }

    ////////////////////////////////////////////////////////////////////////////
    // Mandatory methods of Parcelable implementation
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(dateText);
        dest.writeString(description);
        dest.writeInt(rowIndex);
    }
    /**
     * Android uses CREATOR to rebuild single instances and arrays when unparceling;
     * createFromParcel delegates to the Parcel constructor.
     */
    public static final Creator<EventItem> CREATOR = new Creator<EventItem>() {
        @Override
        public EventItem createFromParcel(Parcel in) {
            return new EventItem(in);
        }

        @Override
        public EventItem[] newArray(int size) {
            return new EventItem[size];
        }
    };


}
