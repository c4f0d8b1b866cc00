/*
 * Feeds a home-screen collection widget with one RemoteViews row per calendar event.
 * onDataSetChanged does all the data work. It reloads this widget's preferences and colours, makes
 * sure WidgetRegistry holds cells for the selected date (loading them with EventLoader when it
 * does not), and copies those cells into cachedEvents. It then filters them into visibleEvents by
 * list type, marks each row against today and the chosen month, and adds extra rows. getCount and
 * getViewAt only read visibleEvents, the colour fields and selectedTimeMillis, so onDataSetChanged
 * must run before any row is built.
 */
package com.selsavik.calendarwidget;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.selsavik.calendarwidget.f01_my_classes.CalendarConstants;
import com.selsavik.calendarwidget.f01_my_classes.CalendarDay;
import com.selsavik.calendarwidget.f01_my_classes.CalendarFilter;
import com.selsavik.calendarwidget.f01_my_classes.CalendarUtils;
import com.selsavik.calendarwidget.f01_my_classes.CellList;
import com.selsavik.calendarwidget.f01_my_classes.CrashHandler;
import com.selsavik.calendarwidget.f01_my_classes.CrashReportActivity;
import com.selsavik.calendarwidget.f01_my_classes.EventItem;
import com.selsavik.calendarwidget.f01_my_classes.PageRegistry;
import com.selsavik.calendarwidget.f01_my_classes.WidgetRegistry;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Provides adapters for the scrollable list of events to display on the widget,
 * with each cell representing one event.
 */
public class CalendarRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory
{
    /**
     * Used for preferences, the package name of every RemoteViews, logging and the crash handler.
     */
    Context context;
    /**
     * The widget this factory serves. Its id suffixes every per-widget preference key and selects
     * its WidgetRegistry link and PageRegistry page.
     */
    int appWidgetId;
    /**
     * Read in loadPreferences and passed to EventLoader.loadEvents only when onDataSetChanged has
     * to load fresh cells.
     */
    boolean amPmTimeFormat = false; // true - if time is displayed in AM/PM mode
    /**
     * Only consulted for day lists, and only when the selected day compares as the same day as
     * today.
     */
    boolean hideEventsBeforeDay = false; // true - if remove old events from day mode
    /**
     * Hides ended events in month lists and in agenda mode, but only while the chosen month is
     * today's month.
     */
    boolean hideEventsBeforeMonth = false;
    /**
     * Number of days after today that an agenda widget (type 3) loads.
     */
    int periodOfEvents = 30;
    /**
     * A value of 3 turns on agenda mode in onDataSetChanged. That mode forces the month list type
     * and shows every cached row unfiltered.
     */
    int widgetType = 1; // 3 - agenda only

    /**
     * Type 1 uses list_item_5 with text only in textView. Types 2 and 3 also fill tv_date_only and
     * tv_time_only. Any type other than 1 lets the edition label row be prepended.
     */
    int agendaItemType = 1; // 1 - compact item; 2 - one line with date/time; 3 - two lines

    int agendaTextColor = 0;
    int agendaTextColorAlt = 0;
    /**
     * agendaDateColor is applied to tv_date_only only when agendaDateColorAlt is 1; otherwise the
     * main text colour is used.
     */
    int agendaDateColor = 0;
    int agendaDateColorAlt = 0;
    /**
     * Same rule as the date colour, for tv_time_only.
     */
    int agendaTimeColor = 0;
    int agendaTimeColorAlt = 0;

    boolean isEventBackgroundColor; // use event color as item background
    /**
     * Full ARGB colour from the preference. Its alpha is applied separately through setImageAlpha.
     */
    int eventBackgroundColor;
    int eventBackgroundEnabled;
    /**
     * eventBackgroundColor with the alpha dropped. Colour and alpha go to the background image as
     * two separate calls.
     */
    int eventBackgroundRgb;

    /**
     * Holds 0..255 after loadPreferences converts the stored percentage. The initial 50 only lasts
     * until the first load.
     */
    int backgroundAlpha = 50;

    /**
     * 1 unless getPrefParam returns "1". While it is 1 and agendaItemType is not 1,
     * onDataSetChanged puts the edition label row at the top.
     */
    int prefParamFlag = 1;

    String[] numberLabels = {"1", "2", "3", "4", "5"};

    /**
     * Copies of the registry cells for lastSelectedDate. The list is replaced and refilled only
     * when one of the reload conditions in onDataSetChanged holds; otherwise the previous copies,
     * with their earlier marks, are filtered again.
     */
    public ArrayList<EventItem> cachedEvents = new ArrayList<EventItem>();
    /**
     * The rows getCount and getViewAt use. It holds the same objects as cachedEvents plus the
     * synthetic label and create rows.
     */
    public ArrayList<EventItem> visibleEvents = new ArrayList<EventItem>();

    int isFirstLoad = 1;
    /**
     * Counts onDataSetChanged calls that get past the permission check; it is only written into a
     * debug log string.
     */
    int dataChangedCount = 0;

    /**
     * lastSelectedDate, dataLoaded and lastLoadedState remember the last cache copy. A change in
     * any of them forces a new copy from the registry.
     */
    String lastSelectedDate = "";
    int dataLoaded = 0;
    /**
     * Compared with WidgetRegistry.getHitCount. When the two differ, the cache is copied again and
     * this field takes the new count.
     */
    int lastLoadedState = -3;

    private int getWeekStartDay(Context c_context)
    {
        // Read from the default preferences without a widget suffix, so every widget shares one
        // week start. parseInt throws if the stored string is not numeric.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c_context);
        int weekStartDay = Integer.parseInt(prefs.getString("week_start_day",
                String.valueOf(Calendar.SUNDAY)));

        return weekStartDay;
    }


    // Define the preferences per-widget
    private String getPrefNumKey(int appWidgetId)
    {
        // Name of the per-widget SharedPreferences file. For example, widget 42 gives the name
        // ending in "PREF_NUM_42".
        String prefNumKey = "com.selsavik.calendarwidget.PREF_NUM_" + Integer.toString(appWidgetId);
        return prefNumKey;
    }

    private static String PREFS2 = "prefs5";
    private static String getPrefParam(Context context)
    {
        // Read from the separately named preference file, not the default one; a missing value
        // yields "0".
        SharedPreferences settings = context.getSharedPreferences(PREFS2, 0);
        String param = settings.getString("prefParam","0");
        return param;
    }   // Read saved preference parameter

    public void loadPreferences(Context c_context, int appWidgetId)
    {
        // Most keys get "_<id>" appended. For widget 42, period_of_events is read from
        // "period_of_events_42".
        String widgetIdForColor = "";
        widgetIdForColor = "_"+Integer.toString(appWidgetId);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c_context);

        amPmTimeFormat = prefs.getBoolean("am_pm_time_format"+widgetIdForColor, false);
        hideEventsBeforeDay = prefs.getBoolean("hide_events_before_now__day"+widgetIdForColor, false);
        hideEventsBeforeMonth = prefs.getBoolean("hide_events_before_now__month"+widgetIdForColor, false);

        // These list preferences are stored as strings. A non-numeric value makes parseInt throw,
        // and onDataSetChanged does not catch it.
        periodOfEvents = Integer.parseInt(prefs.getString("period_of_events"+widgetIdForColor,"30"));
        widgetType = Integer.parseInt(prefs.getString("widget_type"+widgetIdForColor,"1"));

        agendaItemType = Integer.parseInt(prefs.getString("agenda_item_type"+widgetIdForColor,"1"));

        // Colors
        agendaTextColor = WidgetColorPrefs.readColorPref(prefs, "agenda_text_color_v22__" + Integer.toString(appWidgetId), "NFF40AC4B");
        agendaTextColorAlt = WidgetColorPrefs.isColorPrefEnabled(prefs, "agenda_text_color_v22__" + Integer.toString(appWidgetId), "NFF40AC4B");
        agendaDateColor = WidgetColorPrefs.readColorPref(prefs,"agenda_date_color_v22__"+Integer.toString(appWidgetId),"NFF40AC4B");
        agendaDateColorAlt = WidgetColorPrefs.isColorPrefEnabled(prefs,"agenda_date_color_v22__"+Integer.toString(appWidgetId),"NFF40AC4B");
        agendaTimeColor = WidgetColorPrefs.readColorPref(prefs,"agenda_time_color_v22__"+Integer.toString(appWidgetId),"NFF40AC4B");
        agendaTimeColorAlt = WidgetColorPrefs.isColorPrefEnabled(prefs,"agenda_time_color_v22__"+Integer.toString(appWidgetId),"NFF40AC4B");

        isEventBackgroundColor = prefs.getBoolean("agenda_is_event_background_color" + widgetIdForColor, false);

        // The prefix ends in "_" and widgetIdForColor starts with "_", so this key also reads
        // "..._v22__42".
        eventBackgroundColor = WidgetColorPrefs.readColorPref(prefs,"agenda_event_background_color_v22_"+widgetIdForColor,"N64000000");
        eventBackgroundEnabled = WidgetColorPrefs.isColorPrefEnabled(prefs,"agenda_event_background_color_v22_"+widgetIdForColor,"N64000000");

        // Drops the alpha so the colour filter gets an opaque tint, while
        // Color.alpha(eventBackgroundColor) is applied on its own in getViewAt.
        eventBackgroundRgb = Color.rgb( Color.red(eventBackgroundColor),
                Color.green(eventBackgroundColor), Color.blue(eventBackgroundColor) );

        // Stored as a percentage with a default of 1. Integer truncation maps 1 to 2 and 50 to 127
        // (50*255/100 = 127.5).
        backgroundAlpha = prefs.getInt( "agenda_back_transp"+widgetIdForColor, 1);
        // Converting from % to 0..255:
        backgroundAlpha = (int) (backgroundAlpha*255.f/100.f);
    }

    // Read user specified color settings of this widget
    public void loadColorSettings()
    {
        // Makes sure this widget's colour preferences exist before its page layout values are
        // copied.
        WidgetColorPrefs.ensureWidgetColors(context, appWidgetId);

        // Reads the page layout under the same lock on PageRegistry.sharedSettings that the
        // registry is guarded by. If no page exists for this widget, the fields keep their
        // previous values, which are 0 before the first successful read.
        synchronized(PageRegistry.sharedSettings) {
            int widgetIdx = PageRegistry.findPageIndex(this.appWidgetId);
            if (widgetIdx >= 0) {
                defaultTextColor = PageRegistry.pageList.get(widgetIdx).layout.defaultTextColor;
                customTextColor = PageRegistry.pageList.get(widgetIdx).layout.customTextColor;
                customColorEnabled = PageRegistry.pageList.get(widgetIdx).layout.customColorEnabled;
                headerTextColor = PageRegistry.pageList.get(widgetIdx).layout.headerTextColor;
                headerColorEnabled = PageRegistry.pageList.get(widgetIdx).layout.headerColorEnabled;
                pastTextColor = PageRegistry.pageList.get(widgetIdx).layout.pastTextColor;
                pastColorEnabled = PageRegistry.pageList.get(widgetIdx).layout.pastColorEnabled;
                // getViewAt applies this size in dip to the text views whenever it is not 15.
                textSize = PageRegistry.pageList.get(widgetIdx).layout.textSize;
                highlightTextColor = PageRegistry.pageList.get(widgetIdx).layout.highlightTextColor;
            }
        }
    }
    /**
     * Chosen in onDataSetChanged according to list type and month, and used by getViewAt as the
     * day on which a clicked create row or label row starts a new event.
     */
    private Long selectedTimeMillis;
    private int defaultTextColor;
    private int customTextColor;
    private int customColorEnabled;
    private int headerTextColor;
    private int headerColorEnabled;
    private int pastTextColor;
    private int pastColorEnabled;
    private int textSize;
    private int highlightTextColor; // color of today's events

    /**
     * Constructor
     */
    public CalendarRemoteViewsFactory(Context context
            , ArrayList<EventItem> cachedEvents, int appWidgetId
    )
    {
        // Only the context and widget id are kept; nothing is loaded until onDataSetChanged runs.
        this.context              = context;
        this.appWidgetId = appWidgetId;
    }

    // Copies the cached cells of the given widget and date into cachedEvents
    void loadEventsFromCache(int appWidgetId, String selectedDate)
    {
        // Locks on WidgetRegistry.class so the cell list is not changed while it is copied.
        // cachedEvents is cleared first, so an empty cell list leaves it empty.
        synchronized (WidgetRegistry.class) {
            // Returns the index of this widget and date's link in WidgetRegistry.links; the cells
            // are read through that index.
            int linkIdx = WidgetRegistry.upsertLink(appWidgetId, selectedDate);
            CellList cellList = WidgetRegistry.links.get(linkIdx).cellList;
            cachedEvents.clear();
            for (int x = 0; x < cellList.items.size(); ++x)
            {
                // Copied field by field, so later marks on these items do not reach the registry
                // cells. rowType and monthState are not copied; onDataSetChanged sets them
                // after filtering.
                EventItem copy = new EventItem();
                EventItem source = cellList.items.get(x);
                copy.startDateText = source.startDateText;
                copy.endDateText = source.endDateText;
                copy.dateText = source.dateText;
                copy.description = source.description;
                copy.dayText = source.dayText;
                copy.timeRangeText = source.timeRangeText;
                copy.timeText = source.timeText;
                copy.title = source.title;
                copy.eventId = source.eventId;
                copy.colorValue = source.colorValue;
                copy.allDay = source.allDay;
                copy.repeatRule = source.repeatRule;
                cachedEvents.add(copy);
            }
        }
    }

    /**
     * Returns a count of the number of events that will be shown in this widget.
     */
    @Override
    public int getCount()
    {
        // Includes the synthetic create row and any edition label row that onDataSetChanged adds.
        return visibleEvents.size();
    }
    @Override
    public boolean hasStableIds() {
        // Ids are positions (see getItemId), so a row's id is the same as its index in
        // visibleEvents.
        return true;
    }
    @Override
    public int getViewTypeCount() {
        // Under any one setting, rows use two layouts: list_item_4 for the create row, and either
        // list_item_5 or one of the line layouts for the other rows.
        return 2;
    }
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    /**
     * Returns null, so the default loading view is used.
     */
    @Override
    public RemoteViews getLoadingView()
    {
        return null;
    }
    /**
     * Creates the view of the event at the given position.
     */
    @Override
    public RemoteViews getViewAt(int position)
    {
        RemoteViews newView;
        // A position past the end can be asked for while the list shrinks. It is logged and
        // answered with the null loading view.
        if(position >= getCount())
        {
            CalendarUtils.log(5, "_____**pos=" + Integer.toString(position) + "; count=" + Integer.toString(getCount()), context);
            newView = getLoadingView();
        }
        else
        {
            EventItem event = visibleEvents.get(position);

            int repeatType = 0;

            // A null rule counts as no repetition. Trimming and upper-casing make the later checks
            // case-insensitive.
            String freqLabel = event.repeatRule == null ? "" : event.repeatRule.trim().toUpperCase();

            String freqLabelSc = "";

            if (!freqLabel.equals(""))
            {
                // The first matching frequency wins, tested in the order DAILY, WEEKLY, MONTHLY,
                // YEARLY. For example, "FREQ=WEEKLY;BYDAY=MO" gives repeatType 3 and the label
                // "w".
                if (freqLabel.contains("DAILY")){ repeatType = 2; freqLabelSc = "d"; }
                if (repeatType == 0) { if (freqLabel.contains("WEEKLY")) { repeatType = 3;
                    freqLabelSc = "w"; }}
                if (repeatType == 0) if (freqLabel.contains("MONTHLY")) { repeatType = 4;
                    freqLabelSc = "m"; }
                if (repeatType == 0) if (freqLabel.contains("YEARLY")) { repeatType = 5;
                    freqLabelSc = "y"; }
            }

            // Depends on agendaItemType alone, not on agenda mode (widgetType 3). An agenda widget
            // with item type 2 still uses the line layouts.
            boolean isAgenda = (agendaItemType == 1);

            if(event.rowType != CalendarConstants.rowCreate) // Add event item
            {
                if (isAgenda)
                {
                    newView = new RemoteViews(context.getPackageName(),
                            R.layout.list_item_5);
                }
                else {
                    // Type 3 takes the two-line layout; type 2, and any other value that is not 1,
                    // takes the one-line layout.
                    boolean isTwoLines = (agendaItemType == 3);
                    newView = new RemoteViews(context.getPackageName(),
                            (isTwoLines? R.layout.list_item_two_line_diff_text : R.layout.list_item_one_line_diff_text) );
                }
            }
            else                                              // Add plus to create event
            {
                // The create row always uses list_item_4, whatever the item type.
                newView = new RemoteViews(context.getPackageName(), R.layout.list_item_4);
            }

            // Set the event text
            if (isAgenda)
            {
                // Rows marked monthAfter (starting after cur_month) get a "*" after the bracketed
                // date. A row for a later month reads "(<date>)* <title>".
                if(event.monthState != CalendarConstants.monthAfter)
                    newView.setTextViewText(R.id.textView, "("+event.dateText+") "+event.title);
                else
                    newView.setTextViewText(R.id.textView, "("+event.dateText+")* "+event.title);

                // Free version item
                if(event.eventId == -10)
                {
                    newView.setTextViewText(R.id.textView,"Calendar Widget Free Edition");
                }
            }
            else {
                // Fill the widget item with date and time of event
                if(agendaItemType == 2) {
                    // Type 2 shows the start time (timeText); type 3 below shows the range
                    // (timeRangeText).
                    newView.setTextViewText(R.id.tv_date_only,event.dayText);
                    newView.setTextViewText(R.id.tv_time_only,"("+event.timeText+")");
                    newView.setTextViewText(R.id.textView,event.title);
                }
                if(agendaItemType == 3) {
                    newView.setTextViewText(R.id.tv_date_only,event.dayText);
                    newView.setTextViewText(R.id.tv_time_only,"("+event.timeRangeText+")");
                    newView.setTextViewText(R.id.textView,event.title);
                }
                // Free version item
                if(event.eventId == -10)
                {
                    // The label row has empty date and time fields, so these views are overwritten
                    // with fixed text or blanks.
                    newView.setTextViewText(R.id.tv_date_only, "");
                    if (agendaItemType == 2) {
                        newView.setTextViewText(R.id.tv_time_only, "");
                        newView.setTextViewText(R.id.textView, "Calendar Widget Free Edition");
                    }
                    if (agendaItemType == 3) {
                        newView.setTextViewText(R.id.tv_time_only, "Free Edition");
                        newView.setTextViewText(R.id.textView, "Calendar Widget");
                    }
                }
            }

            // The grey set here is overridden just below, because rowPastHeader also takes the
            // past-item colour.
            if(event.rowType == CalendarConstants.rowPastHeader) {
                newView.setTextViewText(R.id.textView, "Past events:");
                newView.setTextColor(R.id.textView, Color.rgb(158, 158, 158));
            }

            // Color of past items
            int textColor = CalendarConstants.mediumGray;

            if (pastColorEnabled == 1)
                textColor = pastTextColor;

            // Color of other items
            int mainTextColor = defaultTextColor;
            if (customColorEnabled == 1)
                mainTextColor = customTextColor;

            if(event.rowType == CalendarConstants.rowPast || event.rowType == CalendarConstants.rowPastHeader) {
                newView.setTextColor(R.id.textView, textColor);
            } else {
                newView.setTextColor(R.id.textView, mainTextColor);
            }
            // Applied after the general colour so that rowToday items end with the highlight
            // colour.
            if(event.rowType == CalendarConstants.rowToday) {
                newView.setTextColor(R.id.textView, highlightTextColor);
            }

            if(!isAgenda) {
                // The date and time views fall back to the main text colour even on past or today
                // rows, because only textView gets the past and highlight colours.
                int DateOnlyColor = agendaDateColorAlt == 1 ? agendaDateColor : mainTextColor;
                int TimeOnlyColor = agendaTimeColorAlt == 1 ? agendaTimeColor : mainTextColor;

                newView.setTextColor(R.id.tv_date_only, DateOnlyColor);
                newView.setTextColor(R.id.tv_time_only, TimeOnlyColor);
            }

            // Color of the item icon
            newView.setInt(R.id.list_icon, "setColorFilter", event.colorValue);

            if(!isAgenda)
            {
                // Use the event color as background if selected
                if (isEventBackgroundColor)
                {
                    newView.setInt(R.id.list_item_background_rounded, "setColorFilter", event.colorValue);
                    newView.setInt(R.id.list_item_background_rounded, "setImageAlpha", backgroundAlpha);
                }
                else
                {
                    if (eventBackgroundEnabled == 1)
                    {
                        newView.setInt(R.id.list_item_background_rounded, "setColorFilter", eventBackgroundRgb);
                        newView.setInt(R.id.list_item_background_rounded, "setImageAlpha", Color.alpha(eventBackgroundColor));
                    }
                    else
                    {
                        newView.setInt(R.id.list_item_background_rounded, "setColorFilter", Color.argb(255, 0, 0, 0));
                        newView.setInt(R.id.list_item_background_rounded, "setImageAlpha", backgroundAlpha);
                    }
                }
            }

            // No repeat - default state
            if(repeatType > 0) {
                newView.setTextViewText(R.id.rrule_textview, freqLabelSc);
            }else{
                newView.setTextViewText(R.id.rrule_textview, "");
            }
            // The create row keeps its layout but loses its title text and icon background. Its
            // text colour is also set here, after the earlier colour steps.
            if(event.rowType == CalendarConstants.rowCreate){
                newView.setInt(R.id.list_icon, "setBackgroundResource",0);
                newView.setTextViewText(R.id.textView, "");
                newView.setTextColor(R.id.textView, Color.rgb(158, 158, 158));
            }

            // Click opens the event in the calendar app
            if((event.rowType != CalendarConstants.rowCreate) && event.eventId != -10)
            {
                // eventId is used as the event row id in the Events content URI.
                Uri calendarViewUri =
                        ContentUris.withAppendedId(
                                CalendarContract.Events.CONTENT_URI, event.eventId);

                Intent viewEventIntent = new Intent(Intent.ACTION_VIEW).setData(calendarViewUri);
                viewEventIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );
                newView.setOnClickFillInIntent(R.id.list_item, viewEventIntent);
            }

            // Click creates a new event at 15:00 of the selected day
            if(event.rowType == CalendarConstants.rowCreate || event.eventId == -10){

                Long timeInMillis = selectedTimeMillis;

                Calendar startDate = Calendar.getInstance();
                startDate.setTimeInMillis(timeInMillis);

                // Only the hour and minute are replaced; the day comes from selectedTimeMillis,
                // and its seconds and milliseconds are kept.
                startDate.set ( Calendar. HOUR_OF_DAY,15);
                startDate.set ( Calendar. MINUTE,         0 );

                Calendar endDate = Calendar.getInstance();
                endDate.setTimeInMillis(startDate.getTimeInMillis());
                int validLength = 1;
                // The end is one hour after the start, so a create row opens a 15:00-16:00 busy
                // event on the selected day.
                endDate.add(Calendar.HOUR_OF_DAY, validLength);

                Intent createEventIntent = new Intent(Intent.ACTION_INSERT )
                        .setData(CalendarContract.Events.CONTENT_URI )
                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate.getTimeInMillis())
                        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate.getTimeInMillis())
                        .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
                createEventIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                createEventIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                newView.setOnClickFillInIntent(R.id.list_item, createEventIntent);
            }

            // Use font size parameter
            if(textSize!=15){
                newView.setTextViewTextSize(R.id.textView, TypedValue.COMPLEX_UNIT_DIP,textSize);
                if (agendaItemType == 2 || agendaItemType == 3)
                {
                    newView.setTextViewTextSize(R.id.tv_date_only, TypedValue.COMPLEX_UNIT_DIP,textSize);
                    newView.setTextViewTextSize(R.id.tv_time_only, TypedValue.COMPLEX_UNIT_DIP, textSize);
                }
            }
        }
        return newView;
    }

    @Override public void onCreate()
    {
        // Installs the crash handler once, when the factory is created.
        CrashHandler.install(context, CrashReportActivity.class);
    }

    @Override public void onDestroy()
    {
    }

    @Override
    public void onDataSetChanged()
    {
        // Colours come from PageRegistry and other settings from preferences. Both are re-read on
        // every data change, so a settings edit shows up on the next refresh.
        loadColorSettings();
        loadPreferences(context, appWidgetId);

        // A stored "1" turns prefParamFlag off and suppresses the label row; anything else,
        // including the default "0", keeps it on.
        if (getPrefParam(context).equals("1"))
        {
            prefParamFlag = 0;
        }
        else
        {
            prefParamFlag = 1;
        }

        // Local copies of the fields just loaded; the rest of this method reads these.
        boolean amPmTime = amPmTimeFormat;
        boolean hideEventsDay = hideEventsBeforeDay;
        boolean hideEventsMonth = hideEventsBeforeMonth;
        boolean agendaMode = false;
        int widgetTypeSetting = widgetType;
        int agendaTypeSetting = agendaItemType;
        int periodOfEventsSetting = periodOfEvents;

        {
            if (widgetTypeSetting == 3) {
                agendaMode = true;
            }

            {
                // The permission result is only passed to EventLoader, which receives it when a
                // fresh load is needed.
                boolean hasAccess = CalendarUtils.hasCalendarPermission(context);

                dataChangedCount ++;

                // When refreshCalendarFilter returns 0, nothing below runs. visibleEvents and
                // selectedTimeMillis then keep their values from the previous call.
                if(CalendarFilter.refreshCalendarFilter(context) != 0)
                {
                    String log_2 = "dataChangedCount="+Integer.toString(dataChangedCount)+";";

                    // The per-widget preference file holds the list type, the selected day and
                    // month, the today string and debug logs.
                    SharedPreferences cSettingsIf = context.getSharedPreferences(getPrefNumKey(appWidgetId), Context.MODE_PRIVATE);
                    String log_3 = cSettingsIf.getString("log_debug3","");

                    log_3 = System.getProperty("line.separator") + "\nDCCDCC:"+log_2 + ";;;;;;" + log_3;

                    // Defaults to "month". Agenda mode always uses "month" here, but its filtering
                    // later takes the agenda branch instead.
                    String list_type = cSettingsIf.getString("list_type", "month");
                    if(agendaMode) list_type = "month";

                    // get custom date or now
                    Calendar cal = Calendar.getInstance();
                    // With no stored selected_time the current moment is used. The resulting date
                    // key names the registry link for this load.
                    cal.setTimeInMillis(cSettingsIf.getLong("selected_time", Calendar.getInstance().getTimeInMillis()));

                    String selectedDate = CalendarUtils.formatDateKey(cal);

                    // -1 means the registry has no cells for this widget and date yet, so a load
                    // is needed.
                    int searchRow = WidgetRegistry.findLinkIndex(appWidgetId, selectedDate);
                    boolean isHaveData = false;
                    boolean dataLoadedNow = false;

                    if (searchRow != -1)
                    {
                        isHaveData = true;
                    }

                    // Load the events of the selected date into the registry
                    if (!isHaveData)
                    {
                        log_2 = log_2 + "isHaveData=false;";

                        EventLoader loader = new EventLoader();

                        // dateTo is the selected day cleared to midnight and moved to the first
                        // day of its month. dateFromAdapter2 starts as a copy of it and is rewound
                        // to the configured week start day.
                        CalendarDay dateTo = new CalendarDay(cal);
                        dateTo.clearTime();
                        dateTo.resetToMonthStart();

                        CalendarDay dateFromAdapter2 = new CalendarDay(dateTo);
                        dateFromAdapter2.rewindToWeekday(getWeekStartDay(context));

                        // For agenda widgets the range instead runs from today for periodOfEvents
                        // days.
                        if (widgetTypeSetting == 3)
                        {
                            // For agenda widgets both ends are rebuilt from today at midnight,
                            // with dateTo moved periodOfEvents days later. With the default of 30,
                            // the range runs from today to 30 days later.
                            dateFromAdapter2.setToToday();
                            dateFromAdapter2.clearTime();

                            dateTo           = new CalendarDay(dateFromAdapter2);

                            dateTo.shiftDays(periodOfEventsSetting);
                        }

                        loader.loadEvents(context, dateFromAdapter2, dateTo, hasAccess, amPmTime,
                                agendaMode, false, 0);

                        // Stores the loaded cells in the registry under this widget and date,
                        // where loadEventsFromCache reads them.
                        loader.refreshCache(appWidgetId, selectedDate);

                        Calendar validCalendarX = Calendar.getInstance();

                        String log_1 = cSettingsIf.getString("log_debug2","");
                        log_1 = System.getProperty("line.separator") +"\n************[3:ADAPTER()]log:"+
                                list_type.toUpperCase() + ":"+ CalendarUtils.formatDate(validCalendarX) +
                                "-(sel:"+selectedDate + ")-(d1:"+CalendarUtils.formatDate(dateFromAdapter2.getCalendar())+")--(d2:" +
                                CalendarUtils.formatDate(dateTo.getCalendar())+")"+";   " + log_1;

                        String compText = loader.headerLabel;

                        // Saving prepared data
                        WidgetRegistry.upsertLinkDetails(appWidgetId, selectedDate, compText, loader.footerLabel);

                        // Forces the cache copy below even when no other reload condition holds.
                        dataLoadedNow = true;
                    }

                    // The details are read once and then cleared. "-1" counts as empty. A value
                    // such as "Jan|||3 events" splits at the first "|||" into header "Jan" and
                    // footer "3 events". A value starting with "|||" is not split, since the
                    // offset must be above 0.
                    String VarFooterData = WidgetRegistry.getLinkDetails(appWidgetId);
                    WidgetRegistry.clearLinkDetails(appWidgetId);

                    if(VarFooterData.equals("-1"))
                        VarFooterData = "";

                    if (VarFooterData.length() > 0) {
                        int offset0 = VarFooterData.indexOf("|||");
                        if (offset0 > 0) {
                            String realHeaderText = VarFooterData.substring(0, offset0);
                            String realFooterText = VarFooterData.substring(offset0 + 3);
                        }
                    }

                    Calendar nowCal = Calendar.getInstance();
                    String CurDate = CalendarUtils.formatDate(nowCal);
                    // today_str, selday_str and selday_long describe today and the day picked in
                    // day mode. cur_month and cur_month_long describe the month being shown.
                    String selectedDateTemp = cSettingsIf.getString("today_str", "");
                    String selectedDateTemp2 = cSettingsIf.getString("selday_str", "");
                    long selDateLong = cSettingsIf.getLong("selday_long", nowCal.getTimeInMillis());
                    String selectedMonthStr = cSettingsIf.getString("cur_month", CalendarUtils.formatDateKey(Calendar.getInstance()));
                    // The default month time is the first day of the current month at 15:00, used
                    // when cur_month_long was never stored.
                    Calendar ccz = Calendar.getInstance();
                    ccz.set(Calendar.DAY_OF_MONTH,1);
                    ccz.set(Calendar.HOUR_OF_DAY,15);
                    ccz.set(Calendar.MINUTE,0);
                    long val4 = cSettingsIf.getLong("cur_month_long", ccz.getTimeInMillis());

                    int cc = WidgetRegistry.getHitCount(appWidgetId);
                    boolean basika = dataLoadedNow;
                    // A hit count different from the one at the last copy also forces a fresh copy
                    // of the registry cells.
                    if(lastLoadedState != cc) basika = true;

                    // Month lists always reload. Other lists reload on the first load, on a new
                    // date, when nothing was loaded yet, or when basika is set.
                    if(list_type.equals("month") || (isFirstLoad == 1) || !lastSelectedDate.equals(selectedDate) || (dataLoaded == 0) || (basika))
                    {
                        // A new list is assigned before the copy. Objects already in visibleEvents
                        // therefore stop being shared with cachedEvents until visibleEvents is
                        // refilled below.
                        cachedEvents = new ArrayList<EventItem>();

                        loadEventsFromCache(appWidgetId, selectedDate);
                        lastSelectedDate = selectedDate;
                        dataLoaded = 1;
                        lastLoadedState = cc;
                    }

                    visibleEvents.clear();

                    // today_str must hold at least 7 characters, or substring throws. Its first 7
                    // characters are compared with cur_month to tell whether the shown month is
                    // today's month.
                    boolean isOnCurrentMonth1 = selectedDateTemp.substring(0,7).equals(selectedMonthStr) ? true : false;
                    // Month lists in today's month start new events today, month lists in another
                    // month use cur_month_long, and day lists use selday_long.
                    selectedTimeMillis = Calendar.getInstance().getTimeInMillis();

                    if (isOnCurrentMonth1 && list_type.equals("month")) selectedTimeMillis = Calendar.getInstance().getTimeInMillis();
                    if (!isOnCurrentMonth1 && list_type.equals("month")) selectedTimeMillis = val4;
                    if (list_type.equals("day")) selectedTimeMillis = selDateLong;

                    boolean curDayEvents = false;

                    if (list_type.equals("day"))
                    {
                        visibleEvents.clear();
                        for(int x = 0; x < cachedEvents.size(); ++x)
                        {
                            // Day lists keep only the rows whose first 10 characters of
                            // startDateText compare as dateSame with selday_str. selday_str must
                            // also hold at least 10 characters.
                            int addflag = CalendarUtils.compareDates (
                                    cachedEvents.get(x).startDateText.substring(0,10), selectedDateTemp2.substring(0,10));
                            if ((addflag) == CalendarConstants.dateSame) visibleEvents.add(cachedEvents.get(x));

                            // curDayEvents is only set inside the loop, so it stays false when the
                            // cache is empty, even if the selected day compares as dateSame with
                            // today.
                            if (CalendarUtils.compareDates (CurDate.substring(0,10), selectedDateTemp2.substring(0,10)) == CalendarConstants.dateSame) curDayEvents = true;
                        }
                    }

                    if (list_type.equals("month") && !agendaMode)
                    {
                        visibleEvents.clear();
                        // Outside today's month only dateSame matches against cur_month are kept;
                        // in today's month dateAfter matches are kept as well.
                        if (!isOnCurrentMonth1)
                        for(int x = 0; x < cachedEvents.size(); ++x)
                        {
                            int addflag = CalendarUtils.compareDates (
                                    cachedEvents.get(x).startDateText.substring(0,7), selectedMonthStr);
                            if ((addflag) == CalendarConstants.dateSame) visibleEvents.add(cachedEvents.get(x));
                        }
                        if (isOnCurrentMonth1)
                        for(int x = 0; x < cachedEvents.size(); ++x)
                        {
                            int addflag = CalendarUtils.compareDates (
                                    cachedEvents.get(x).startDateText.substring(0,7), selectedMonthStr);
                            if (addflag == CalendarConstants.dateSame || addflag == CalendarConstants.dateAfter) visibleEvents.add(cachedEvents.get(x));
                        }
                    }

                    // Agenda mode keeps every cached row, since the loaded range is already
                    // limited to today plus periodOfEvents days.
                    if (agendaMode)
                    {
                        visibleEvents.clear();
                        for(int x = 0; x < cachedEvents.size(); ++x)
                        {
                            visibleEvents.add(cachedEvents.get(x));
                        }
                    }

                    // Mark each event relative to today and to the current month
                    for(int x = 0; x < visibleEvents.size(); ++x)
                    {
                        Log.d("Adaptee", "compare"+visibleEvents.get(x).startDateText.substring(0,10)+":"+selectedDateTemp.substring(0,10));
                        // dd1 compares the start day with today_str and decides past, today or
                        // future. dd3 compares the start month with cur_month and decides the
                        // month state.
                        int dd1 = CalendarUtils.compareDates (
                                visibleEvents.get(x).startDateText.substring(0,10), selectedDateTemp.substring(0,10));
                        int dd3 = CalendarUtils.compareDates (
                                visibleEvents.get(x).startDateText.substring(0,7), selectedMonthStr);
                        // These marks drive getViewAt. rowPast takes the past-item colour,
                        // rowToday the highlight colour, and monthAfter adds a "*" after the
                        // date in the compact item. visibleEvents holds the same objects as
                        // cachedEvents, so the marks also change the cached copies, though not the
                        // registry cells.
                        if(dd1 == CalendarConstants.dateBefore) visibleEvents.get(x).rowType = CalendarConstants.rowPast;
                        if(dd1 == CalendarConstants.dateSame) visibleEvents.get(x).rowType = CalendarConstants.rowToday;
                        if(dd1 == CalendarConstants.dateAfter) visibleEvents.get(x).rowType = CalendarConstants.rowFuture;
                        if(dd3 == CalendarConstants.dateBefore) visibleEvents.get(x).monthState = CalendarConstants.monthBefore;
                        if(dd3 == CalendarConstants.dateSame) visibleEvents.get(x).monthState = CalendarConstants.monthSame;
                        if(dd3 == CalendarConstants.dateAfter) visibleEvents.get(x).monthState = CalendarConstants.monthAfter;
                        // Stores whether the shown month is today's month on every visible row.
                        visibleEvents.get(x).currentMonthFlag = isOnCurrentMonth1 ? 1 : 0;
                    }

                    CalendarUtils.log(5, "List:onDataSetChanged", context);

                    // Remove the days before today in the current month
                    if (list_type.equals("month") && isOnCurrentMonth1 && !agendaMode) {
                        // The count is taken once, so at most that many head removals are tried;
                        // the size check guards the loop once the list shrinks.
                        int vv = visibleEvents.size();
                        for(int y = 0; y < vv; ++y){
                            if (visibleEvents.size() > 0)
                            if (CalendarUtils.compareDates (visibleEvents.get(0).startDateText.substring(0,10),
                                    selectedDateTemp.substring(0,10)) == CalendarConstants.dateBefore) {
                                // Removal only ever looks at index 0, so it relies on
                                // visibleEvents being sorted by date. It stops taking effect at
                                // the first item that does not compare as dateBefore with
                                // today_str, or whose rowIndex is -5, because that item then
                                // stays at the head for every remaining pass.
                                if (visibleEvents.get(0).rowIndex != -5) visibleEvents.remove(0);
                            }
                        }
                    }

                    boolean hideOldEvents = false;
                    // Old rows are hidden only while the shown month is today's month. Day lists
                    // also need the selected day to be today, through curDayEvents.
                    if (agendaMode && isOnCurrentMonth1 && hideEventsMonth == true) hideOldEvents = true;
                    if (list_type.equals("day") && isOnCurrentMonth1 && !agendaMode && hideEventsDay == true && curDayEvents == true) hideOldEvents = true;
                    if (list_type.equals("month") && isOnCurrentMonth1 && !agendaMode && hideEventsMonth == true) hideOldEvents = true;
                    if (hideOldEvents)
                    {
                        // Walks backwards so that removing index y does not shift rows that have
                        // not been checked yet. Rows with rowIndex -5 are never removed.
                        for(int y = visibleEvents.size()-1; y >= 0; --y)
                        {
                            int addDayForRepetable = CalendarConstants.dateSame;
                            // Every index from size-1 down stays in range, so this check holds on
                            // each pass.
                            if (visibleEvents.size() > 0 && visibleEvents.size() > y)
                            {
                                // All-day items are compared by day, using the first 10
                                // characters of startDateText against today_str. All other items are
                                // compared to the minute, using the first 16 characters of
                                // endDateText against the current time.
                                if (visibleEvents.get(y).allDay == 1)
                                addDayForRepetable = CalendarUtils.compareDates (visibleEvents.get(y).startDateText.substring(0, 10), selectedDateTemp.substring(0, 10));
                                if (visibleEvents.get(y).allDay != 1)
                                    addDayForRepetable = CalendarUtils.compareDates (visibleEvents.get(y).endDateText.substring(0, 16),
                                    CurDate.substring(0, 16));
                                // An all-day item dated yesterday is dropped, as is a timed item
                                // whose end minute is before the current minute. An item ending
                                // this minute stays, because it compares as dateSame.
                                if (addDayForRepetable == CalendarConstants.dateBefore)
                                {
                                    if(visibleEvents.get(y).rowIndex != -5) visibleEvents.remove(y);
                                }
                            }
                        }
                    }

                    // Free version item on top
                    if (agendaItemType != 1 && prefParamFlag == 1)
                    {
                        EventItem cellO = new EventItem();
                        visibleEvents.add(0, cellO);

                        // Marked rowToday, so getViewAt gives it the highlight text colour.
                        cellO.rowType = CalendarConstants.rowToday;
                        cellO.currentMonthFlag = CalendarConstants.gravityOne;
                        cellO.startDateText = "";
                        cellO.endDateText = "";
                        cellO.dateText = "";
                        cellO.description = "";
                        cellO.dayText = "";
                        cellO.timeRangeText = "";
                        cellO.timeText = "";
                        cellO.title = "Calendar Widget Free Version";
                        cellO.eventId = -10L;
                        cellO.colorValue = Color.GRAY;
                        cellO.allDay = 1;
                        cellO.repeatRule = "";
                        cellO.rowIndex = (-7);
                    }

                    // Last item used to create a new event
                    EventItem cellO = new EventItem();
                    visibleEvents.add(cellO);

                    cellO.rowType = CalendarConstants.rowCreate;
                    cellO.currentMonthFlag = CalendarConstants.gravityOne;
                    cellO.title = "---";
                    cellO.dateText = "08 Jan 03:00";
                    cellO.description = "08 Jan 04:00";
                    cellO.startDateText = "2018-01-08 03:00";
                    cellO.rowIndex = (-7);
                }
            }
        }
    }
}
