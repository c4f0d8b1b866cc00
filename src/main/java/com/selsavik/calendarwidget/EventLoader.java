package com.selsavik.calendarwidget;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import com.selsavik.calendarwidget.f01_my_classes.CalendarConstants;
import com.selsavik.calendarwidget.f01_my_classes.CalendarDay;
import com.selsavik.calendarwidget.f01_my_classes.CalendarFilter;
import com.selsavik.calendarwidget.f01_my_classes.CalendarUtils;
import com.selsavik.calendarwidget.f01_my_classes.CellList;
import com.selsavik.calendarwidget.f01_my_classes.DayEvents;
import com.selsavik.calendarwidget.f01_my_classes.EventItem;
import com.selsavik.calendarwidget.f01_my_classes.MonthGrid;
import com.selsavik.calendarwidget.f01_my_classes.SlotManager;
import com.selsavik.calendarwidget.f01_my_classes.WidgetRegistry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Loads calendar instances for one date range into a month grid, a day-slot agenda or a flat list,
 * chosen by the dataInAllEvents and dataInAgenda flags. The buckets and grid are reused across
 * calls.
 */
public class EventLoader {

    // target data structure
    MonthGrid monthGrid = null;

    SlotManager agenda = null;

    // all loaded events
    public CellList allEvents = null;
    // highlighted events
    public CellList highlightedEvents = null;

    public String headerLabel = "";
    public String footerLabel = "";

    // actual loading procedure
    public void loadEvents(Context context, CalendarDay start, CalendarDay end, boolean doHighlight, boolean fullWidget, boolean dataInAllEvents, boolean dataInAgenda, int dayCount) {

        // Reset on every call so nothing from the previous load is left behind. The existing lists
        // are cleared rather than replaced, so any holder of the old list reference sees it
        // emptied.
        headerLabel = "";
        footerLabel = "";

        if (allEvents == null) {
            allEvents = new CellList();
        }
        if (allEvents.items == null) {
            allEvents.items = new ArrayList<EventItem>();
        } else {
            allEvents.items.clear();
        }

        if(highlightedEvents == null) {
            highlightedEvents = new CellList();
        }
        if (highlightedEvents.items == null) {
            highlightedEvents.items = new ArrayList<EventItem>();
        } else {
            highlightedEvents.items.clear();
        }

        // grid of day cells for the monthly view
        if (monthGrid == null) {
            // A reused grid only has its range moved. The loop below assumes it always has 6 weeks
            // of 7 cells.
            monthGrid = new MonthGrid(start, end);
        } else {
            monthGrid.setRange(start, end);
        }

        if (agenda == null) {
            agenda = new SlotManager();
        }
        // explicitely initialize the slot manager
        agenda.initSlots(start, dayCount);

        ContentResolver cr = context.getContentResolver();
        final String[] fieldsList = new String[] {
                CalendarContract.Instances.TITLE,
                CalendarContract.Instances.BEGIN,
                CalendarContract.Instances.END,
                CalendarContract.Instances.DESCRIPTION,
                CalendarContract.Instances.CALENDAR_DISPLAY_NAME,
                CalendarContract.Instances.DISPLAY_COLOR,
                CalendarContract.Instances.EVENT_ID,
                CalendarContract.Instances.ALL_DAY,
                CalendarContract.Instances.RRULE
        };

        CalendarDay rangeStart;
        CalendarDay rangeEnd;
        // for all events or agenda, we required the real range start and end and need no adjustment
        if (dataInAllEvents || dataInAgenda) {
            rangeStart = start;
            rangeEnd = end;
        } else {
            // monthly view: 42 days starting at the cleared start date
            rangeStart = new CalendarDay(start);
            rangeStart.clearTime();

            rangeEnd = new CalendarDay(start);
            final int calendarSize = 42;
            rangeEnd.shiftDays(calendarSize);
            rangeEnd.clearTime();
        }

        /***** Make the Query to the Calendar Database *****/
        final Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        long rangeStartMillis = rangeStart.getCalendar().getTimeInMillis();
        long rangeEndMillis = rangeEnd.getCalendar().getTimeInMillis();
        // The Instances URI takes begin and then end as path segments, in milliseconds. Recurring
        // events come back as one row per occurrence inside that window.
        ContentUris.appendId(builder, rangeStartMillis);
        ContentUris.appendId(builder, rangeEndMillis);
        String calendarFilter = null;
        // get filter clause from CalendarFilter class
        synchronized (CalendarFilter.class) {
            calendarFilter = CalendarFilter.getFilterClause();
        }
        // An empty clause becomes null, so the query has no selection and returns every calendar.
        if (calendarFilter.equals("")) { calendarFilter = null; }
        // Sorting by BEGIN ascending is required: the grid and agenda cursors below move forward,
        // and walk again from the start only for a row that comes before their day.
        Cursor curEvents = cr.query(builder.build(), fieldsList, calendarFilter, null, CalendarContract.Instances.BEGIN + " ASC");

        /***** Add items into the list *****/
        DayEvents cell = monthGrid.weeks[0].days[0];
        // The agenda cursor starts on a grid cell so it is never null. In agenda mode it moves to
        // slot 0.
        DayEvents cellAgenda = monthGrid.weeks[0].days[0];
        if (dataInAgenda) cellAgenda = agenda.slots.get(0);

        // time zone
        TimeZone tz = TimeZone.getDefault();

        // loop counters for month grid
        int loopCount = 0;
        int loopCountRow = 0;
        int loopCountCol = 0;
        int agendaSlotCount = 0;

        while (curEvents.moveToNext()) {
            // columns in the order of fieldsList
            String eventName = curEvents.getString(0);
            long startMills = curEvents.getLong(1);
            long endMills = curEvents.getLong(2);

            String eventText = curEvents.getString(3);

            // color of the calendar, NOT of the event
            int eventColor = curEvents.getInt(5);
            // event id
            int id = curEvents.getInt(6);
            // all-day-event check
            int allday = curEvents.getInt(7);

            // for repeated events
            String repeatrule = curEvents.getString(8);

            int startOffset = 0;
            int endOffset = 0;
            // Example in UTC+2: the offset is 7,200,000 ms, so an all-day event stored at 00:00
            // UTC becomes 22:00 UTC the day before, which is 00:00 local on the same date.
            // Negative offsets shift forward instead.
            if (allday == 1) {
                /* all-day events are stored at UTC midnight; shift them to local midnight */
                startOffset = tz.getOffset(startMills);
                endOffset = tz.getOffset(endMills);
            }
            // then build the dates
            Date startDate = new Date(startMills-startOffset);
            Date endDate = new Date(endMills-endOffset);

            CalendarDay _startCal = new CalendarDay(startDate);
            CalendarDay _endCal = new CalendarDay(endDate);

            // add to general event table
            if (dataInAllEvents) {
                EventItem item = new EventItem(eventName, _startCal, _endCal, allday, fullWidget);
                item.eventId = id;
                // formatted start and end dates
                item.startDateText = CalendarUtils.formatDate(_startCal.getCalendar());
                item.endDateText = CalendarUtils.formatDate(_endCal.getCalendar());
                // The calendar's colour is stored with alpha forced to 255.
                item.calendarColor = toOpaqueColor(eventColor);
                item.allDay = allday;
                item.repeatRule = repeatrule;
                // rowIndex holds the row's position in the query result.
                item.rowIndex = loopCount;

                allEvents.items.add(item);
            }

            // add to weekly agenda
            if (dataInAgenda) {
                // An all-day row sorts by its UTC midnight, so west of UTC it comes before the
                // previous evening's rows: a row before the cursor's day walks again from slot 0.
                if (CalendarDay.compareDates(cellAgenda.day, _startCal)==CalendarDay.BEFORE) {
                    agendaSlotCount = 0;
                    cellAgenda = agenda.slots.get(0);
                }
                // Moves forward through slots while compareDates returns AFTER, bounded by
                // dayCount. Past the last existing slot the cursor stays on the final slot.
                while (CalendarDay.compareDates(cellAgenda.day, _startCal)==CalendarDay.AFTER && agendaSlotCount < dayCount) {
                    // goto the associated day
                    agendaSlotCount += 1;
                    // slot exists?
                    if (agenda.slots.size() > agendaSlotCount) {
                        // yes
                        cellAgenda = agenda.slots.get(agendaSlotCount);
                    }
                }

                // Rows that do not land exactly on the current slot's day are dropped.
                if (CalendarDay.compareDates(cellAgenda.day, _startCal)==CalendarDay.EQUAL) {
                    EventItem item = new EventItem(eventName, _startCal, _endCal, allday, fullWidget);
                    item.eventId = id;
                    // formatted start and end dates
                    item.startDateText = CalendarUtils.formatDate(_startCal.getCalendar());
                    item.endDateText = CalendarUtils.formatDate(_endCal.getCalendar());
                    item.calendarColor = toOpaqueColor(eventColor);
                    item.allDay = allday;
                    item.repeatRule = repeatrule;
                    cellAgenda.events.add(item);
                }
            }

            // add to monthly grid
            if (dataInAllEvents == false && dataInAgenda == false) {
                // As for the agenda: a row before the cursor's cell walks again from the first cell.
                if (CalendarDay.compareDates(cell.day, _startCal)==CalendarDay.BEFORE) {
                    loopCountRow = 0;
                    loopCountCol = 0;
                    cell = monthGrid.weeks[0].days[0];
                }
                // Walks forward through cells in row-major order while compareDates returns AFTER,
                // and stops at row 6. Once past the end, the cursor stays on weeks[5].days[6].
                while ((loopCountRow < 6 && CalendarDay.compareDates(cell.day, _startCal)==CalendarDay.AFTER)) {
                    // goto next date
                    loopCountCol++;
                    if (loopCountCol >= 7) {
                        loopCountRow++;
                        loopCountCol = 0;
                    }
                    if (loopCountRow >= 6 || loopCountCol >= 7) {
                        // past the end of the grid: stay on the last cell
                        cell = monthGrid.weeks[5].days[6];
                    } else {
                        cell = monthGrid.weeks[loopCountRow].days[loopCountCol];
                    }
                }

                if (CalendarDay.compareDates(cell.day, _startCal)==CalendarDay.EQUAL) {
                    EventItem item = new EventItem(eventName, _startCal, _endCal, allday, fullWidget);
                    item.eventId = id;
                    // formatted start and end dates
                    item.startDateText = CalendarUtils.formatDate(_startCal.getCalendar());
                    item.endDateText = CalendarUtils.formatDate(_endCal.getCalendar());
                    item.calendarColor = toOpaqueColor(eventColor);
                    item.allDay = allday;
                    item.repeatRule = repeatrule;
                    cell.events.add(item);
                }
            }

            loopCount++;
        }
        curEvents.close();

        // Agenda events go into allEvents slot by slot, after any rows already added there, with
        // rowIndex reset to 0.
        if (dataInAgenda) {
            for (int a=0;a<agenda.slots.size();a++) {
                for (int b = 0; b < agenda.slots.get(a).events.size(); b++) {
                    agenda.slots.get(a).events.get(b).rowIndex = 0;
                    allEvents.items.add(agenda.slots.get(a).events.get(b));
                }
            }
        }

        // highlight events
        int loopCountTotal = 0;
        // Grid events are collected in week and cell order. rowIndex becomes a running index
        // over the whole grid.
        if (dataInAllEvents == false && dataInAgenda == false) {
            for (int a=0;a<monthGrid.weeks.length;a++) {
                for (int b=0;b<monthGrid.weeks[a].days.length;b++) {
                    for (int c=0;c<monthGrid.weeks[a].days[b].events.size();c++) {
                        EventItem item = monthGrid.weeks[a].days[b].events.get(c);
                        monthGrid.weeks[a].days[b].events.get(c).rowIndex = loopCountTotal;
                        allEvents.items.add(monthGrid.weeks[a].days[b].events.get(c));

                        if (doHighlight == true) {

                            Calendar today = Calendar.getInstance();
                            // only events in the grid's month
                            if (item.start.format2("yyyyMM").equals(monthGrid.rangeEnd.format2("yyyyMM"))) {

                                int dayDiff = CalendarUtils.compareDates(CalendarUtils.formatDate(item.start.getCalendar()), CalendarUtils.formatDate(today));
                                boolean isHighlighted = false;

                                // When today is the same day as rangeEnd, an event is highlighted
                                // only if dayDiff equals dateAfter or dateSame. On any other day,
                                // every candidate is highlighted.
                                if (CalendarUtils.formatDateKey(today).equals(CalendarUtils.formatDateKey(monthGrid.rangeEnd.getCalendar()))
                                        && (dayDiff == CalendarConstants.dateAfter || dayDiff == CalendarConstants.dateSame)) {
                                    isHighlighted = true;
                                }

                                if (!CalendarUtils.formatDateKey(today).equals(CalendarUtils.formatDateKey(monthGrid.rangeEnd.getCalendar()))) {
                                    isHighlighted = true;
                                }

                                if (isHighlighted == true) {
                                    highlightedEvents.items.add(item);
                                }
                            }

                        }
                        loopCountTotal++;
                    }
                }
            }
        }
    }

    /**
     * Keeps the RGB channels and forces full opacity. Example: 0x80FF0000 becomes 0xFFFF0000.
     */
    private int toOpaqueColor(int p_value){
        int l_alpha = 255;
        int l_red = Color.red(p_value);
        int l_green = Color.green (p_value);
        int l_blue = Color.blue (p_value);
        return Color.argb(l_alpha,l_red,l_green,l_blue);
    }


    // copy every loaded event into the widget's cell list
    void refreshCache(int widgetId, String req) {
        // The lock on WidgetRegistry.class guards the links list and each cellList while they are
        // updated. upsertLink returns the index used for links.get.
        synchronized (WidgetRegistry.class) {
            int sid = WidgetRegistry.upsertLink(widgetId, req);
            CellList cellList = WidgetRegistry.links.get(sid).cellList;
            // Clear out the old Data
            cellList.items.clear();

            for (int e = 0; e < allEvents.items.size(); e++) {
                // Each event is rebuilt field by field into a new object, so later clears of
                // allEvents leave the cell list intact. start, end and rowIndex are not carried
                // over.
                EventItem event = new EventItem();
                EventItem obj = allEvents.items.get(e);
                event.startDateText = obj.startDateText;
                event.endDateText = obj.endDateText;
                event.dateText = obj.dateText;
                event.description = obj.description;
                event.dayText = obj.dayText;
                event.timeRangeText = obj.timeRangeText;
                event.timeText = obj.timeText;
                event.title = obj.title;
                event.eventId = obj.eventId;
                event.calendarColor = obj.calendarColor;
                event.colorValue = obj.calendarColor;
                event.allDay = obj.allDay;
                event.repeatRule = obj.repeatRule;
                // final object copied, add to day list
                cellList.items.add(event);
            }
        }
    }
}
