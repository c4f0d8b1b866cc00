/*
 * Renders one home-screen calendar widget of type 4 (a day grid sized from preferences, with a
 * weekday on each cell) or type 5 (a 6x7 month grid) into RemoteViews and pushes it to
 * AppWidgetManager. updateWidget reads the per-widget preferences and colours, gets the day's
 * events from LoaderRegistry or a fresh EventLoader, and builds one row view per week and one cell
 * view per day. It also wires the click intents. The static flags initialized and
 * settingsIconHidden carry state between calls in the same process. Once one render has run, a
 * type 5 day selection can send a partial update that only recolours the cell backgrounds.
 */
package com.selsavik.calendarwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.selsavik.calendarwidget.f01_my_classes.CalendarDay;
import com.selsavik.calendarwidget.f01_my_classes.CalendarUtils;
import com.selsavik.calendarwidget.f01_my_classes.EventItem;
import com.selsavik.calendarwidget.f01_my_classes.LoaderRegistry;
import com.selsavik.calendarwidget.f02_receivers.h02_EnvironmentReceiver;

import java.util.Calendar;
import java.util.List;

public class CalendarWidgetRenderer {

    /**
     * 0 hides the image_view_spec view and 1 shows it. It is recomputed from prefParam on every
     * updateWidget call before it is read at the end of that call.
     */
    private static int settingsIconHidden = 1;
    /**
     * Becomes true at the first updateWidget call in the process. Partial updates need it, so the
     * first render after the process starts is always a full one.
     */
    public static boolean initialized = false;

    // Background image of each cell in the 6x7 month grid, indexed [row][column]
    private static final int[][] cellBackgroundIds = {{R.id.v7_cell_image_background_0_0, R.id.v7_cell_image_background_0_1,
            R.id.v7_cell_image_background_0_2, R.id.v7_cell_image_background_0_3, R.id.v7_cell_image_background_0_4,
            R.id.v7_cell_image_background_0_5, R.id.v7_cell_image_background_0_6},
            {R.id.v7_cell_image_background_1_0, R.id.v7_cell_image_background_1_1, R.id.v7_cell_image_background_1_2,
            R.id.v7_cell_image_background_1_3, R.id.v7_cell_image_background_1_4, R.id.v7_cell_image_background_1_5,
            R.id.v7_cell_image_background_1_6},
            {R.id.v7_cell_image_background_2_0, R.id.v7_cell_image_background_2_1, R.id.v7_cell_image_background_2_2,
            R.id.v7_cell_image_background_2_3, R.id.v7_cell_image_background_2_4, R.id.v7_cell_image_background_2_5,
            R.id.v7_cell_image_background_2_6},
            {R.id.v7_cell_image_background_3_0, R.id.v7_cell_image_background_3_1, R.id.v7_cell_image_background_3_2,
            R.id.v7_cell_image_background_3_3, R.id.v7_cell_image_background_3_4, R.id.v7_cell_image_background_3_5,
            R.id.v7_cell_image_background_3_6},
            {R.id.v7_cell_image_background_4_0, R.id.v7_cell_image_background_4_1, R.id.v7_cell_image_background_4_2,
            R.id.v7_cell_image_background_4_3, R.id.v7_cell_image_background_4_4, R.id.v7_cell_image_background_4_5,
            R.id.v7_cell_image_background_4_6},
            {R.id.v7_cell_image_background_5_0, R.id.v7_cell_image_background_5_1, R.id.v7_cell_image_background_5_2,
            R.id.v7_cell_image_background_5_3, R.id.v7_cell_image_background_5_4, R.id.v7_cell_image_background_5_5,
            R.id.v7_cell_image_background_5_6}};

    // ============================================================
    // ALPHA UTILITIES
    // ============================================================

    /** Strips alpha channel from a packed ARGB int, returning the colour fully opaque. */
    static int stripAlpha(int color) {
        // Keeps the red, green and blue channels and forces alpha to 255, so 0x80123456 becomes
        // 0xFF123456. The alpha is applied separately through setImageAlpha.
        return Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
    }

    /** Extracts the alpha channel (0-255) from a packed ARGB int. */
    static int getAlpha(int color) {
        // For 0x80123456 this returns 0x80, which is 128.
        return Color.alpha(color);
    }

    // ============================================================
    // INTENT BUILDER
    // ============================================================

    private static PendingIntent buildBroadcastIntent(Context context, int widgetId, String action) {
        // The broadcast goes to h02_EnvironmentReceiver with the widget id in EXTRA_APPWIDGET_ID.
        Intent myIntent = new Intent(context, h02_EnvironmentReceiver.class);
        myIntent.setAction(action);
        myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The intent's own URI, which includes the action and the extras, is set as its data.
        // Intents for different widgets therefore differ under Intent.filterEquals, and their
        // PendingIntents are not merged into one.
        myIntent.setData(Uri.parse(myIntent.toUri(Intent.URI_INTENT_SCHEME)));
        // The widget id is also the request code. FLAG_UPDATE_CURRENT replaces the extras of a
        // matching PendingIntent that already exists.
        return PendingIntent.getBroadcast(context, widgetId, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static String getPrefParam(Context context) {
        // Reads prefParam from the private preferences file "prefs5". It returns "0" when the key
        // is absent.
        return context.getSharedPreferences("prefs5", 0).getString("prefParam", "0");
    }

    /**
     * Rebuilds the whole widget, or only the type 5 backgrounds on the partial path. The visible
     * range runs from firstVisibleDay, and the grid has one cell per day for row_count times
     * column_count days. The cells whose date key equals today's key or selectedDayKey get the
     * today colour.
     */
    public static void updateWidget(Context ctx, int appWidgetId, int themeIndex,
                                    int startWeekDay, int mode, String refreshMode,
                                    CalendarDay firstVisibleDay, CalendarDay lastVisibleDay,
                                    Calendar shownMonth, boolean highlightEvents, boolean twelveHour,
                                    int calendarType, String selectedDayKey, Long shownTimeMillis,
                                    String refreshSource,
                                    boolean showingToday) {

        List<String> weekDayNames = WeekDayNames.getWeekDayNames(calendarType == 4 ? Calendar.SUNDAY : startWeekDay);

        // Every per-widget preference key ends in this suffix, for example "_42" for widget 42.
        String widgetSuffix = "_" + Integer.toString(appWidgetId);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        boolean fastRefresh = sp.getBoolean("grid_fast_refresh_on_lick" + widgetSuffix, false);
        // Row and column counts are stored as strings. A non-numeric value makes parseInt throw.
        // The defaults give a 4x4 grid of 16 days.
        int row_count = Integer.parseInt(sp.getString("grid_rows_count" + widgetSuffix, "4"));
        int column_count = Integer.parseInt(sp.getString("grid_columns_count" + widgetSuffix, "4"));

        int grid_event_font_size;
        // Sizes are in sp. The grid_ keys apply to type 4 and the month_ keys to type 5.
        grid_event_font_size = sp.getInt("grid_event_font_size_grid_" + Integer.toString(appWidgetId), 12);
        int month_event_font_size;
        month_event_font_size = sp.getInt("grid_event_font_size_month_" + Integer.toString(appWidgetId), 8);
        int grid_date_font_size;
        grid_date_font_size = sp.getInt("grid_day_number_size_grid_" + Integer.toString(appWidgetId), 18);
        int month_date_font_size;
        month_date_font_size = sp.getInt("grid_day_number_size_month_" + Integer.toString(appWidgetId), 12);

        // ============================================================
        // BACKGROUND COLOR READ + SPLIT
        // Read the 3 background colors from SharedPreferences, then
        // split each into an opaque RGB color and a separate alpha.
        // The RGB part is applied with setInt("setColorFilter"),
        // the alpha (0-255) with setInt("setImageAlpha").
        // ============================================================
        int color_background_day_raw = WidgetColorPrefs.readColorPref(sp, "grid_day_background" + widgetSuffix, "Y80000000");
        int color_background_today_raw = WidgetColorPrefs.readColorPref(sp, "grid_today_background" + widgetSuffix, "YB5C56B00");
        int color_background_weekend_raw = WidgetColorPrefs.readColorPref(sp, "grid_weekend_background" + widgetSuffix, "YB13A0B00");

        // --- DAY COLOR & ALPHA ---
        int color_background_day = stripAlpha(color_background_day_raw);
        int color_background_day_alpha = getAlpha(color_background_day_raw);

        // Logs the day background alpha, which is in the range 0-255.
        CalendarUtils.log(7, "grid_day_background_part2", "grid_day_background_part2_" + Integer.toString(color_background_day_alpha));

        // --- TODAY COLOR & ALPHA ---
        int color_background_today = stripAlpha(color_background_today_raw);
        int color_background_today_alpha = getAlpha(color_background_today_raw);

        // --- WEEKEND COLOR & ALPHA ---
        int color_background_weekend = stripAlpha(color_background_weekend_raw);
        int color_background_weekend_alpha = getAlpha(color_background_weekend_raw);

        {
            // The settings icon is hidden only when prefParam is exactly "1".
            if (getPrefParam(ctx).equals("1")) {
                settingsIconHidden = 0;
            } else {
                settingsIconHidden = 1;
            }
        }
        boolean show_day_of_week_in_header = sp.getBoolean("grid_show_day_of_week_in_widget_header" + widgetSuffix, false);

        // Type 5 ignores the row and column preferences. 6x7 matches the size of
        // cellBackgroundIds, which is indexed with row and col below.
        if (calendarType == 5) {
            row_count = 6;
            column_count = 7;
        }

        // A partial update needs all four conditions: a "sel_day" refresh, type 5, the
        // fast-refresh option, and an earlier render in this process. Without one of them the
        // widget is fully rebuilt.
        boolean opt_part_update = false;
        if (refreshMode.equals("sel_day")) {
            if (calendarType == 5) {
                if (initialized && fastRefresh) {
                    opt_part_update = true;
                }
            }
        }
        CalendarUtils.log(7, "selday_partly", "selday_partly=" + Boolean.toString(opt_part_update));

        // This is set before any loading happens, so every later call in this process counts as
        // initialized.
        initialized = true;
        EventLoader currentData;
	boolean task_load_data=false;
        // A "sel_day" refresh reuses the events this widget loaded last time, when the registry
        // holds them. Any other refresh, or a missing entry, creates a new loader.
        if (refreshMode.equals("sel_day") && LoaderRegistry.hasEntry(appWidgetId))  {
            currentData = LoaderRegistry.getState(appWidgetId);
	} else {
            currentData = new EventLoader();
            task_load_data=true;
        }
        if (task_load_data) {
            // One slot is requested per visible cell (row_count times column_count). day_number
            // below indexes these slots, so this count must match the grid loops. The fresh loader
            // is then cached for later "sel_day" refreshes.
            currentData.loadEvents(ctx,firstVisibleDay,lastVisibleDay,highlightEvents,twelveHour,false,true,column_count*row_count);
            LoaderRegistry.setState(appWidgetId, currentData);
        }


        String labelText = "";
        Calendar j = Calendar.getInstance();
        // Each cell's date key is compared with this key to find today.
        String todayKey = CalendarUtils.formatDateKey(j);
        if (calendarType == 4) {
            // Type 4 header. When showing today it shows today's month and year. Otherwise it shows
            // the visible range, with lastVisibleDay treated as exclusive, so one day back is the
            // last shown date; a one-day range collapses to a single date.
            labelText = (show_day_of_week_in_header ? (CalendarUtils.getWeekdayName(j) + ", ") : "") + CalendarUtils.formatMonthYear(j);
            if (showingToday == false) {
                Calendar cal2 = Calendar.getInstance();
                // cal2 is a separate instance holding a copy of the time. Moving it back one day
                // leaves lastVisibleDay unchanged.
                cal2.setTimeInMillis(lastVisibleDay.getCalendar().getTimeInMillis());
                cal2.add(Calendar.DAY_OF_MONTH, -1);
                labelText = CalendarUtils.formatDate(firstVisibleDay.getCalendar());
                String dateText2 = CalendarUtils.formatDate(cal2);
                String dateText = labelText + " - " + dateText2;
                // Example: the first day is 5 March and the exclusive end is 6 March. cal2 becomes
                // 5 March, both strings match, and only "5 March" is shown.
                if (labelText.equals(dateText2)) {
                    dateText = labelText;
                }
                labelText = dateText;
            }
        }

        if (calendarType == 5) {
            // The type 5 header shows shownMonth, not the month of firstVisibleDay.
            Calendar cal3 = shownMonth;
            labelText = CalendarUtils.formatMonthYear(cal3);
        }

        AppWidgetManager awm = AppWidgetManager.getInstance(ctx);
        ctx.getResources();
        awm.getAppWidgetOptions(appWidgetId);
        int layout_id = -1;

        if (calendarType == 5) layout_id = R.layout.v7_widget_cal_with_background;
        if (calendarType == 4) layout_id = R.layout.v5_widget;

        RemoteViews rv = new RemoteViews(ctx.getPackageName(), layout_id);
        // On a full render the week rows are removed before new ones are added. A partial update
        // adds no rows, so it leaves the container alone.
        if (!opt_part_update)
            rv.removeAllViews(R.id.v5_calendar);
        Calendar calDate = Calendar.getInstance();
        calDate.set(Calendar.YEAR, firstVisibleDay.getYear());
        calDate.set(Calendar.MONTH, firstVisibleDay.getMonth());
        calDate.set(Calendar.DAY_OF_MONTH, firstVisibleDay.getDayOfMonth());
        calDate.set(Calendar.HOUR, 0);
        calDate.set(Calendar.MINUTE, 0);
        calDate.set(Calendar.SECOND, 0);

        rv.setTextViewText(R.id.month_year_label, labelText);

        if (calendarType == 5) {
            if (!opt_part_update)
                setDayOfWeekLabels(rv, startWeekDay);
        }

        // This is the linear cell index row * column_count + col, used to pick the agenda slot.
        int day_number = 0;
        for (int row = 0; row < row_count; ++row) {
            RemoteViews row_item = new RemoteViews(ctx.getPackageName(), R.layout.v5_row_week);
            for (int col = 0; col < column_count; ++col) {
                boolean is_today = false;
                if (CalendarUtils.formatDateKey(calDate).equals(todayKey)) {
                    is_today = true;
                }

                boolean is_selected_day = false;
                if (CalendarUtils.formatDateKey(calDate).equals(selectedDayKey)) {
                    is_selected_day = true;
                }

                if (!opt_part_update) {
                    int events_number = 0;

                    // Each cell's events come from the slot at the same index, so the loader must
                    // hold at least as many slots as the grid has cells.
                    events_number = currentData.agenda.slots.get(day_number).events.size();
                    int rsrc = 0;
                    // Each widget type has its own pair of cell layouts, one for days with events
                    // and one for days without.
                    if (calendarType == 4) {
                        if (events_number > 0)
                            rsrc = R.layout.v7_cell_day_with_events;
                        if (events_number <= 0)
                            rsrc = R.layout.v7_cell_day_no_events;
                    }
                    if (calendarType == 5) {
                        if (events_number > 0)
                            rsrc = R.layout.v7_cell_day_part_with_events;
                        if (events_number <= 0)
                            rsrc = R.layout.v7_cell_day_part_no_events;
                    }

                    RemoteViews rc_item = new RemoteViews(ctx.getPackageName(), rsrc);
                    rc_item.setTextViewText(R.id.v5s_caption, Integer.toString(calDate.get(Calendar.DAY_OF_MONTH)));
                    if (calendarType == 4) {
                        // DAY_OF_WEEK runs from 1 to 7, so subtracting 1 gives the index 0-6 into
                        // the Sunday-first list.
                        rc_item.setTextViewText(R.id.v5s_caption_dayofweek, weekDayNames.get(calDate.get(Calendar.DAY_OF_WEEK) - 1) + ",");
                        rc_item.setTextViewTextSize(R.id.v5s_caption, TypedValue.COMPLEX_UNIT_SP, grid_date_font_size);
                    }
                    if (calendarType == 5) {
                        rc_item.setTextViewText(R.id.v5s_caption_dayofweek, "");
                        rc_item.setTextViewTextSize(R.id.v5s_caption, TypedValue.COMPLEX_UNIT_SP, month_date_font_size);
                    }

                    // The number appears only when a day has three or more events. A day with 0 to
                    // 2 events shows an empty count.
                    if (events_number > 2) {
                        rc_item.setTextViewText(R.id.v5s_caption_events_number, Integer.toString(events_number));
                    } else {
                        rc_item.setTextViewText(R.id.v5s_caption_events_number, "");
                    }

                    if (calendarType == 4) {
                        if (is_today) {
                            // setColorFilter (RGB) + setImageAlpha (0-255) split
                            rc_item.setInt(R.id.v7s_day_background_rounded, "setColorFilter", color_background_today);
                            rc_item.setInt(R.id.v7s_day_background_rounded, "setImageAlpha", color_background_today_alpha);
                        } else {
                            // Saturday and Sunday count as weekend whatever the locale's week start.
                            if ((calDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) || (calDate.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)) {
                                rc_item.setInt(R.id.v7s_day_background_rounded, "setColorFilter", color_background_weekend);
                                rc_item.setInt(R.id.v7s_day_background_rounded, "setImageAlpha", color_background_weekend_alpha);
                            } else {
                                rc_item.setInt(R.id.v7s_day_background_rounded, "setColorFilter", color_background_day);
                                rc_item.setInt(R.id.v7s_day_background_rounded, "setImageAlpha", color_background_day_alpha);
                            }
                        }

                        // This runs after the today, weekend or weekday colour is set, so a
                        // selected day always shows the today colour.
                        if (is_selected_day) {
                            rc_item.setInt(R.id.v7s_day_background_rounded, "setColorFilter", color_background_today);
                            rc_item.setInt(R.id.v7s_day_background_rounded, "setImageAlpha", color_background_today_alpha);
                        }
                    }


                    int d0 = calDate.get(Calendar.DAY_OF_MONTH);
                    int m0 = calDate.get(Calendar.MONTH);
                    // m0 is the zero-based Calendar.MONTH value. Tapping a cell sends its year,
                    // month and day.
                    rc_item.setOnClickPendingIntent(R.id.v5s_cell_day, WidgetIntents.buildDayIntent(ctx, appWidgetId, calDate.get(Calendar.YEAR), m0, d0));


                    // Each event becomes its own row in the cell, sized with the type 4 event
                    // font.
                    if (calendarType == 4) {
                        for (int i = 0; i < events_number; i++) {
                            EventItem eventItem0 = currentData.agenda.slots.get(day_number).events.get(i);

                            RemoteViews extra_item = new RemoteViews(ctx.getPackageName(), R.layout.v5_event);
                            extra_item.setTextViewText(R.id.v5s_event_name, eventItem0.title);
                            extra_item.setTextViewTextSize(R.id.v5s_event_name, TypedValue.COMPLEX_UNIT_SP, grid_event_font_size);
                            // The event's calendarColor is what tints the row and icon. Row
                            // background alpha is fixed at 100 of 255.
                            extra_item.setInt(R.id.v5s_list_item_background_rounded, "setColorFilter", eventItem0.calendarColor);
                            extra_item.setInt(R.id.v5s_list_item_background_rounded, "setImageAlpha", 100);
                            extra_item.setInt(R.id.list_icon, "setColorFilter", eventItem0.calendarColor);


                            rc_item.addView(R.id.v5s_events_container, extra_item);
                        }

                    }

                    if (calendarType == 5) {
                        // Type 5 uses the same per-event tinting but a different event layout and
                        // the month event font.
                        for (int i = 0; i < events_number; i++) {
                            EventItem eventItem0 = currentData.agenda.slots.get(day_number).events.get(i);

                            RemoteViews extra_item = new RemoteViews(ctx.getPackageName(), R.layout.v7_event);
                            extra_item.setTextViewText(R.id.v5s_event_name, eventItem0.title);
                            extra_item.setTextViewTextSize(R.id.v5s_event_name, TypedValue.COMPLEX_UNIT_SP, month_event_font_size);
                            extra_item.setInt(R.id.v5s_list_item_background_rounded, "setColorFilter", eventItem0.calendarColor);
                            extra_item.setInt(R.id.v5s_list_item_background_rounded, "setImageAlpha", 100);
                            extra_item.setInt(R.id.list_icon, "setColorFilter", eventItem0.calendarColor);


                            rc_item.addView(R.id.v5s_events_container, extra_item);
                        }

                    }

                    // The cell view is added only on a full render. On a partial update row_item
                    // stays empty and is never attached.
                    row_item.addView(R.id.v5_row_container, rc_item);
                }

                // Type 5 cell backgrounds belong to the outer layout and are set outside the
                // full-render check. That is why a partial update can still move the highlight to
                // the newly selected day.
                if (calendarType == 5) {
                    {
                        CalendarUtils.log(7, "v7_cell_image_background", "widget_type=5");
                        if (is_today) {
                            CalendarUtils.log(7, "v7_cell_image_background", "isToday");
                            // setColorFilter (RGB) + setImageAlpha (0-255) split
                            rv.setInt(cellBackgroundIds[row][col], "setColorFilter", color_background_today);
                            rv.setInt(cellBackgroundIds[row][col], "setImageAlpha", color_background_today_alpha);
                        } else {
                            if ((calDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) || (calDate.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)) {
                                CalendarUtils.log(7, "v7_cell_image_background", "weekend");
                                rv.setInt(cellBackgroundIds[row][col], "setColorFilter", color_background_weekend);
                                rv.setInt(cellBackgroundIds[row][col], "setImageAlpha", color_background_weekend_alpha);
                            } else {
                                rv.setInt(cellBackgroundIds[row][col], "setColorFilter", color_background_day);
                                rv.setInt(cellBackgroundIds[row][col], "setImageAlpha", color_background_day_alpha);
                            }
                        }

                        // As in type 4, the selection colour is applied last, so it overrides the
                        // today, weekend and weekday colours.
                        if (is_selected_day) {
                            CalendarUtils.log(7, "v7_cell_image_background", "isSelectedDay");
                            rv.setInt(cellBackgroundIds[row][col], "setColorFilter", color_background_today);
                            rv.setInt(cellBackgroundIds[row][col], "setImageAlpha", color_background_today_alpha);
                        }
                    }
                }

                // The date and the slot index advance together, so slot N always belongs to the
                // date N days after firstVisibleDay.
                calDate.add(Calendar.DAY_OF_MONTH, 1);
                ++day_number;
            }

            // On a full render the finished week row is attached to the calendar container.
            if (!opt_part_update) {
                rv.addView(R.id.v5_calendar, row_item);
            }
        }


        // The refresh button broadcasts directly to the environment receiver, not through
        // WidgetIntents.
        rv.setOnClickPendingIntent(R.id.grid_my_refresh,
                buildBroadcastIntent(ctx, appWidgetId, "com.selsavik.calendarwidget.ACTION_MY_REFRESH"));


        // Type 4 navigation uses the _GRID actions. Any other type uses the plain month actions,
        // except for settings, which shares ACTION_PREFS_CLICK.
        if (calendarType == 4) {
            rv.setOnClickPendingIntent(R.id.previous_month_button, WidgetIntents.buildPendingIntent(ctx, appWidgetId, "com.selsavik.calendarwidget.ACTION_PREVIOUS_MONTH_GRID"));
            rv.setOnClickPendingIntent(R.id.next_month_button, WidgetIntents.buildPendingIntent(ctx, appWidgetId, "com.selsavik.calendarwidget.ACTION_NEXT_MONTH_GRID"));
            rv.setOnClickPendingIntent(R.id.month_year_label, WidgetIntents.buildPendingIntent(ctx, appWidgetId, "com.selsavik.calendarwidget.ACTION_TODAY_GRID"));
            rv.setOnClickPendingIntent(R.id.return_button_3, WidgetIntents.buildPendingIntent(ctx, appWidgetId, "com.selsavik.calendarwidget.ACTION_TODAY_GRID"));
            rv.setOnClickPendingIntent(R.id.settings_button, WidgetIntents.buildPendingIntent(ctx, appWidgetId, "com.selsavik.calendarwidget.ACTION_PREFS_CLICK"));
            rv.setOnClickPendingIntent(R.id.image_view_spec, WidgetIntents.buildPendingIntent(ctx, appWidgetId, "com.selsavik.calendarwidget.ACTION_PREFS_CLICK"));
        }


        if (calendarType != 4) {
            rv.setOnClickPendingIntent(R.id.previous_month_button, WidgetIntents.buildPendingIntent(ctx, appWidgetId, "com.selsavik.calendarwidget.ACTION_PREVIOUS_MONTH"));
            rv.setOnClickPendingIntent(R.id.next_month_button, WidgetIntents.buildPendingIntent(ctx, appWidgetId, "com.selsavik.calendarwidget.ACTION_NEXT_MONTH"));
            rv.setOnClickPendingIntent(R.id.month_year_label, WidgetIntents.buildPendingIntent(ctx, appWidgetId, "com.selsavik.calendarwidget.ACTION_TODAY"));
            rv.setOnClickPendingIntent(R.id.return_button_3, WidgetIntents.buildPendingIntent(ctx, appWidgetId, "com.selsavik.calendarwidget.ACTION_TODAY"));
            rv.setOnClickPendingIntent(R.id.settings_button, WidgetIntents.buildPendingIntent(ctx, appWidgetId, "com.selsavik.calendarwidget.ACTION_PREFS_CLICK"));
            rv.setOnClickPendingIntent(R.id.image_view_spec, WidgetIntents.buildPendingIntent(ctx, appWidgetId, "com.selsavik.calendarwidget.ACTION_PREFS_CLICK"));
        }

        // settingsIconHidden was set from prefParam earlier in this call.
        if (settingsIconHidden == 0) {
            rv.setViewVisibility(R.id.image_view_spec, View.GONE);
        } else {
            rv.setViewVisibility(R.id.image_view_spec, View.VISIBLE);
        }

        // The return-to-today button is shown only while the widget is away from today.
        if (showingToday == true) {
            rv.setViewVisibility(R.id.return_button_3, View.GONE);
        } else {
            rv.setViewVisibility(R.id.return_button_3, View.VISIBLE);
        }

        // A full update replaces the widget's views with rv.
        if (!opt_part_update)
            awm.updateAppWidget(appWidgetId, rv);

        // A partial update applies only the actions recorded in rv to the views already on screen:
        // the cell backgrounds, the header text, the click intents and the visibility changes.
        if (opt_part_update)
            awm.partiallyUpdateAppWidget(appWidgetId, rv);
    }

    /**
     * Fills the seven type 5 header labels in display order, starting from startWeekDay. Each
     * label comes from getWeekDayNames at the same position.
     */
    private static void setDayOfWeekLabels(RemoteViews views, int startWeekDay) {
        List<String> dayLabels = WeekDayNames.getWeekDayNames(startWeekDay);
        views.setTextViewText(R.id.day_of_week0, dayLabels.get(0));
        views.setTextViewText(R.id.day_of_week1, dayLabels.get(1));
        views.setTextViewText(R.id.day_of_week2, dayLabels.get(2));
        views.setTextViewText(R.id.day_of_week3, dayLabels.get(3));
        views.setTextViewText(R.id.day_of_week4, dayLabels.get(4));
        views.setTextViewText(R.id.day_of_week5, dayLabels.get(5));
        views.setTextViewText(R.id.day_of_week6, dayLabels.get(6));
    }


}
