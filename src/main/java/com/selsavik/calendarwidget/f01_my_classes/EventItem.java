package com.selsavik.calendarwidget.f01_my_classes;

import android.os.Parcel;
import android.os.Parcelable;

public class EventItem implements Parcelable {
    public String title;
    public CalendarDay start;
    public CalendarDay end;
    public String startTimeText;
    public String endTimeText;
    public String shortLabel;
    public String fullLabel;
    public String timeRangeText;
    public int colorValue;
    public String description;
    public long lastModified;

    public String dateText;
    public int visibility;
    public int calendarId;
    public int monthState;

    public int repeatType;
    public int repeatCount;
    public String repeatRule;
    public int flagBits;

    /**
     * Leaves every field null or zero, so callers fill the public fields directly.
     */
    public EventItem() {
        // do nothing
    }

    /**
     * Only an allDayFlag of exactly 1 counts as all-day; any other value formats times. start must
     * be non-null, and so must end for timed events.
     */
    public EventItem(String t, CalendarDay s, CalendarDay e, int allDayFlag, boolean is12hours) {
        // initialize the object data
        title = t;
        start = s;
        end = e;
        startTimeText = CalendarConstants.dayMonthFormat.format(start.getCalendar().getTime());
        timeRangeText = "";
        if (allDayFlag == 1) {
            // initialize the object data
            dateText = CalendarConstants.dayMonthFormat.format(start.getCalendar().getTime());
            // set the date/time string
            timeRangeText = "all day";
            endTimeText = "all day";
        } else {
            // is12hours picks the 12-hour formatters. Both branches join the start and end times
            // with " - ".
            if (is12hours) {
                dateText = CalendarConstants.dayMonthTime12Format.format(start.getCalendar().getTime());
                // set the date/time string
                timeRangeText = CalendarConstants.timeFormat12.format(start.getCalendar().getTime()) + " - " + CalendarConstants.timeFormat12.format(end.getCalendar().getTime());
                endTimeText = CalendarConstants.timeFormat12.format(start.getCalendar().getTime());
            } else {
                dateText = CalendarConstants.dayMonthTimeFormat.format(start.getCalendar().getTime());
                // set the date/time string
                timeRangeText = CalendarConstants.timeFormat24.format(start.getCalendar().getTime()) + " - " + CalendarConstants.timeFormat24.format(end.getCalendar().getTime());
                endTimeText = CalendarConstants.timeFormat24.format(start.getCalendar().getTime());
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Parcel support
    ////////////////////////////////////////////////////////////////////////////

    protected EventItem(Parcel in) {
        // Only title, dateText, description and visibility survive a parcel. They must be read in
        // the same order writeToParcel writes them.
        title = in.readString();
        dateText = in.readString();
        description = in.readString();
        visibility = in.readInt();
    }

    ////////////////////////////////////////////////////////////////////////////
    // Mandatory methods of Parcelable implementation
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(dateText);
        dest.writeString(description);
        dest.writeInt(visibility);
    }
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
