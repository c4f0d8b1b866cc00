package com.selsavik.calendarwidget.f01_my_classes;

/**
 * A Calendar is composed of 5 or 6 weeks (horizontal rows), each consisting of 7 days (columns).
 * So the month grid is organized in a 6x7 table.
 * There are many ways to organize, store and retrieve these data.
 * I have chosen this structure as a 2-level nested table of CalendarDay data elements:
 * - an object 'WeekRow' containing a linear array of CalendarDay objects (each day in the week)
 * - an array of 'WeekRow' objects
 * - finally a container object 'MonthGrid' containing the array of WeekRow objects
 */
public class MonthGrid {
    // the range covered by the grid
    public CalendarDay rangeStart; // Start date of the range
    public CalendarDay rangeEnd; // End date of the range

    // the data container
    public WeekRow[] weeks; // maximum 6 weeks (rows) of CalendarDay data elements
    /**
     * Stays 0 while populate runs and becomes 1 once the constructor has filled all 6 weeks.
     */
    public int built; // flag

    public MonthGrid(CalendarDay cdStart, CalendarDay cdEnd) {
        built = 0;
        weeks = new WeekRow[6];
        rangeStart = cdStart;
        rangeEnd = cdEnd;
        // Fills 42 consecutive days from rangeStart; rangeEnd does not limit the grid. For
        // example, a Monday start makes the last cell the Sunday 41 days later.
        populate();
        built = 1;
    }

    /**
     * Grid initialization
     */
    public void populate() {
        // loop through the 6 possible rows (weeks) organized in an array of weekRow objects
        // starting with the first week of interest
        CalendarDay dayMarker = new CalendarDay(rangeStart);

        for (int i = 0; i < 6; i++) {
            // Each cell gets its own copy of the marker, because the marker keeps advancing.
            WeekRow week = new WeekRow();
            for (int j = 0; j < 7; j++) {
                // for each week loop through the 7 elements (columns) of the matrix row (week)
                // Assign the day marker to the current grid element
                week.days[j].day = new CalendarDay(dayMarker);
                // then advance to next day to the next loop iteration
                dayMarker.nextDay();
            }
            this.weeks[i] = week;
        }
    }

    /**
     * Reset the range the grid represents.
     */
    public void setRange(CalendarDay start, CalendarDay end) {
        // Takes copies, so later changes to the caller's objects don't move the grid.
        rangeStart = new CalendarDay(start);
        rangeEnd = new CalendarDay(end);

        CalendarDay dayMarker = new CalendarDay(start);
        // Reuses the existing WeekRow objects, so the constructor must already have filled weeks.
        // Each day's events are emptied.
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                weeks[i].days[j].day = new CalendarDay(dayMarker);
                weeks[i].days[j].events.clear();
                dayMarker.nextDay();
            }
        }
    }

}
