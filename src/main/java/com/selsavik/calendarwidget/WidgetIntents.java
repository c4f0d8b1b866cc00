/*
 * Turns one widget's stored settings and navigation state into a RemoteViews update. updateWidget
 * first checks the permission, then reads two stores: the default preferences, with keys suffixed
 * by _<id>, and the widget's own PREF_NUM_<id> file. From them it works out the visible day range
 * and either hands off to CalendarWidgetRenderer or fills the widget_month layout itself: the
 * header, 6x7 day cells from an EventLoader, and a list backed by f22_WidgetServiceSimple. Every
 * click goes out through broadcast, which gives each widget, action and day its own PendingIntent.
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

import com.selsavik.calendarwidget.f01_my_classes.CalendarConstants;
import com.selsavik.calendarwidget.f01_my_classes.CalendarDay;
import com.selsavik.calendarwidget.f01_my_classes.CalendarUtils;
import com.selsavik.calendarwidget.f02_receivers.h02_EnvironmentReceiver;

import java.util.Calendar;
import java.util.List;

/**
 * Draws one widget by its type (widget_type_<id>): 4 (grid) and 5 (month with backgrounds) through
 * CalendarWidgetRenderer, 1 (month and list), 2 (month) and 3 (list) here with layout widget_month.
 * Also builds the click intents the widgets send back to CalendarWidgetProvider.
 */
public class WidgetIntents {

    /**
     * Column c of the weekday header, filled in order from the list WeekDayNames returns for the
     * week start.
     */
    private static final int[] dayOfWeekIds = {R.id.day_of_week0, R.id.day_of_week1, R.id.day_of_week2,
            R.id.day_of_week3, R.id.day_of_week4, R.id.day_of_week5, R.id.day_of_week6};
    // Header views and the provider action each one sends, as in the renderer's non-grid branch.
    private static final int[] headerIds = {R.id.previous_month_button, R.id.next_month_button, R.id.month_year_label,
            R.id.return_button_3, R.id.settings_button, R.id.image_view_spec, R.id.widget_month_select_now};
    /**
     * Parallel to headerIds: index i of one pairs with index i of the other, so both must keep the
     * same length and order. For example month_year_label and return_button_3 both send
     * ACTION_TODAY.
     */
    private static final String[] headerActions = {"com.selsavik.calendarwidget.ACTION_PREVIOUS_MONTH",
            "com.selsavik.calendarwidget.ACTION_NEXT_MONTH", "com.selsavik.calendarwidget.ACTION_TODAY",
            "com.selsavik.calendarwidget.ACTION_TODAY", "com.selsavik.calendarwidget.ACTION_PREFS_CLICK",
            "com.selsavik.calendarwidget.ACTION_PREFS_CLICK", "com.selsavik.calendarwidget.ACTION_SELECT_NOW"};
    // The icons tinted by the action icons colour.
    private static final int[] iconIds = {R.id.previous_month_button, R.id.next_month_button, R.id.return_button_3,
            R.id.grid_my_refresh, R.id.settings_button};

    /**
     * themeIndex, mode and source reach only the renderer calls of types 4 and 5; the month path
     * below never reads them.
     */
    public void updateWidget(Context context, int widgetId, int themeIndex, int weekStartDay, int mode, String source) {
        // Without READ_CALENDAR the widget shows its permission screen and nothing is read.
        if (new CalendarWidgetProvider().showPermissionIfDenied(context, widgetId, new int[]{widgetId}) == 0) return;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Per-widget navigation state: selday_long, list_type, selected_time and
        // selected_time_grid live here, while the look lives in the default preferences.
        SharedPreferences wp = context.getSharedPreferences("com.selsavik.calendarwidget.PREF_NUM_" + widgetId, Context.MODE_PRIVATE);
        String id = "_" + widgetId;
        // The type is stored as a string, so a value that is not a number makes parseInt throw
        // before anything is drawn.
        int type = Integer.parseInt(sp.getString("widget_type" + id, "1"));
        boolean twelveHour = sp.getBoolean("am_pm_time_format" + id, false);
        Calendar now = Calendar.getInstance();
        Calendar selDay = Calendar.getInstance();
        // Without a stored selected day the current moment is used.
        selDay.setTimeInMillis(wp.getLong("selday_long", now.getTimeInMillis()));
        // The selected day is marked only while the list shows that day.
        String selectedDayKey = wp.getString("list_type", "month").equals("day") ? CalendarUtils.formatDateKey(selDay) : "";

        // Grid type: the range starts on the stored grid day itself, not on a month start.
        if (type == 4) {
            Calendar shown = Calendar.getInstance();
            shown.setTimeInMillis(wp.getLong("selected_time_grid", now.getTimeInMillis()));
            CalendarDay first = new CalendarDay(shown);
            first.clearTime();
            // lastVisibleDay is exclusive: rows x columns days from the first.
            CalendarDay last = new CalendarDay(first);
            // Example with the defaults: 4 rows x 4 columns gives last = first + 16 days. Both
            // counts are stored as strings and parsed like the type.
            last.shiftDays(Integer.parseInt(sp.getString("grid_rows_count" + id, "4")) * Integer.parseInt(sp.getString("grid_columns_count" + id, "4")));
            // The final argument is true while no grid day is stored, the same meaning
            // showingToday has for the month types.
            CalendarWidgetRenderer.updateWidget(context, widgetId, themeIndex, weekStartDay, mode, source, first, last, shown,
                    false, twelveHour, 4, selectedDayKey, shown.getTimeInMillis(), source, !wp.contains("selected_time_grid"));
            return;
        }

        // Types 1, 2, 3 and 5 show the month of selected_time: 42 days from its 1st rewound to the week start.
        Calendar shown = Calendar.getInstance();
        shown.setTimeInMillis(wp.getLong("selected_time", now.getTimeInMillis()));
        CalendarDay first = new CalendarDay(shown);
        // The order matters: jump to the 1st, drop the time, then step back to the week start. For
        // example, if the 1st is a Wednesday and weeks start on Monday, first lands two days
        // before it.
        first.resetToMonthStart();
        first.clearTime();
        first.rewindToWeekday(weekStartDay);
        CalendarDay last = new CalendarDay(first);
        // 42 = 6 rows x 7 columns, matching the cell loop below, so last is the day after the 42nd
        // cell.
        last.shiftDays(42);
        // No stored month means the widget follows the current month; this flag also hides the
        // return button below.
        boolean showingToday = !wp.contains("selected_time");

        if (type == 5) {
            CalendarWidgetRenderer.updateWidget(context, widgetId, themeIndex, weekStartDay, mode, source, first, last, shown,
                    false, twelveHour, 5, selectedDayKey, shown.getTimeInMillis(), source, showingToday);
            return;
        }

        // The list factory reads these two.
        wp.edit().putString("today_str", CalendarUtils.formatDate(now)).putString("cur_month", CalendarUtils.formatMonth(shown)).apply();

        // Month settings; a colour switched off ("N") falls back to the layout's look.
        int fontColor = color(sp, "font_color_v2_" + id, "NFFFFFFFF", Color.WHITE);
        int weekendColor = color(sp, "weekend_text_color_v2_" + id, "YFFFF7878", fontColor);
        int otherMonthColor = color(sp, "prev_month_text_color_v2_" + id, "YFF595959", fontColor);
        int selDayColor = color(sp, "sel_day_color_v2_" + id, "YFF40AC4B", CalendarConstants.primaryGreen);
        int hintColor = color(sp, "hint_color_v2_" + id, "YFF8AADCE", CalendarConstants.accentBlue);
        // Falls back to 0 when switched off, and that value is still applied as the icons' colour
        // filter below.
        int iconColor = color(sp, "color_action_icons_v2_" + id, "NFFDCDCDC", 0);
        int dayOfWeekColor = color(sp, "day_of_week_text_color_v2_" + id, "Y64FFFFFF", fontColor);
        // Text size in sp, used for every day number.
        int fontSize = sp.getInt("font_size" + id, 14);

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_month);
        // A switched-off background is transparent.
        rv.setInt(R.id.widget_month_background, "setBackgroundColor", color(sp, "background_color_v2_" + id, "Y64000000", Color.TRANSPARENT));
        rv.setTextViewText(R.id.month_year_label, CalendarUtils.formatMonthYear(shown));
        rv.setTextColor(R.id.month_year_label, color(sp, "font_header_month_color_" + id, "NFFFFFFFF", fontColor));
        // Each header view gets the PendingIntent of its paired action.
        for (int i = 0; i < headerIds.length; i++) {
            rv.setOnClickPendingIntent(headerIds[i], buildPendingIntent(context, widgetId, headerActions[i]));
        }
        for (int iconId : iconIds) {
            rv.setInt(iconId, "setColorFilter", iconColor);
        }
        // The refresh icon is the one header view that goes to h02_EnvironmentReceiver instead of
        // the provider, yet it uses the same per-widget data scheme.
        rv.setOnClickPendingIntent(R.id.grid_my_refresh, broadcast(context, new Intent(context, h02_EnvironmentReceiver.class),
                widgetId, "com.selsavik.calendarwidget.ACTION_MY_REFRESH"));
        // As in the renderer: prefParam "1" hides image_view_spec, and the return button shows only
        // while a month is stored in selected_time.
        rv.setViewVisibility(R.id.image_view_spec, context.getSharedPreferences("prefs5", 0).getString("prefParam", "0").equals("1") ? View.GONE : View.VISIBLE);
        rv.setViewVisibility(R.id.return_button_3, showingToday ? View.GONE : View.VISIBLE);
        // The select-now button stays hidden unless this widget's setting turns it on.
        rv.setViewVisibility(R.id.widget_month_select_now, sp.getBoolean("show_select_now_button" + id, false) ? View.VISIBLE : View.GONE);
        // Type 3 is list only and type 2 month only; type 1 keeps both.
        rv.setViewVisibility(R.id.widget_month_grid, type == 3 ? View.GONE : View.VISIBLE);
        rv.setViewVisibility(R.id.events_list, type == 2 ? View.GONE : View.VISIBLE);

        // Weekday names, event loading and the day cells are all skipped for a list-only widget.
        if (type != 3) {
            List<String> dayNames = WeekDayNames.getWeekDayNames(weekStartDay);
            for (int c = 0; c < 7; c++) {
                rv.setTextViewText(dayOfWeekIds[c], dayNames.get(c));
                rv.setTextColor(dayOfWeekIds[c], dayOfWeekColor);
            }
            EventLoader loader = new EventLoader();
            // Loads events for the same 42-day range the cells show. loader.monthGrid is then read
            // by the same row and column, so it must hold at least 6 weeks of 7 days.
            loader.loadEvents(context, first, last, false, twelveHour, false, false, 0);
            String todayKey = CalendarUtils.formatDateKey(now);
            // A clone, so stepping through the cells leaves first unchanged.
            Calendar day = (Calendar) first.getCalendar().clone();
            for (int r = 0; r < 6; r++) {
                // The day advances in the inner loop's update, so cell (r, c) is first + 7r + c
                // days; row 2, column 3 is 17 days after first.
                for (int c = 0; c < 7; c++, day.add(Calendar.DATE, 1)) {
                    String key = CalendarUtils.formatDateKey(day);
                    int weekday = day.get(Calendar.DAY_OF_WEEK);
                    int textId = CalendarConstants.cellTextIds[r][c];
                    int imageId = CalendarConstants.cellImageIds[r][c];
                    rv.setTextViewText(textId, Integer.toString(day.get(Calendar.DATE)));
                    rv.setTextViewTextSize(textId, TypedValue.COMPLEX_UNIT_SP, fontSize);
                    // The other-month check wins: a Saturday from the previous month gets
                    // otherMonthColor, not weekendColor.
                    rv.setTextColor(textId, day.get(Calendar.MONTH) != shown.get(Calendar.MONTH) ? otherMonthColor
                            : (weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY) ? weekendColor : fontColor);
                    // Month cells send ACTION_DATE_CLICK, unlike the ACTION_DATE_CLICK_GRID that
                    // buildDayIntent sends for grid days.
                    rv.setOnClickPendingIntent(textId, dayIntent(context, widgetId, "com.selsavik.calendarwidget.ACTION_DATE_CLICK",
                            day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE)));
                    // The marker: full for the selected day, faint for today.
                    rv.setViewVisibility(imageId, key.equals(selectedDayKey) || key.equals(todayKey) ? View.VISIBLE : View.GONE);
                    rv.setInt(imageId, "setColorFilter", selDayColor);
                    // When today is also the selected day, the full alpha 255 wins; today alone
                    // gets 90.
                    rv.setInt(imageId, "setImageAlpha", key.equals(selectedDayKey) ? 255 : 90);
                    // The hint dot shows only for cells whose loaded day has events.
                    rv.setViewVisibility(CalendarConstants.hintImageIds[r][c], loader.monthGrid.weeks[r].days[c].events.isEmpty() ? View.GONE : View.VISIBLE);
                    rv.setInt(CalendarConstants.hintImageIds[r][c], "setColorFilter", hintColor);
                }
            }
        }

        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        // Month-only widgets have no list, so no adapter is bound.
        if (type != 2) {
            Intent service = new Intent(context, f22_WidgetServiceSimple.class);
            service.putExtra("widgetId", widgetId);
            // A data URI per widget, so the launcher binds one list factory per widget.
            service.setData(Uri.parse(service.toUri(Intent.URI_INTENT_SCHEME)));
            rv.setRemoteAdapter(R.id.events_list, service);
            // The factory's fill-in intents bring the action and data (view or insert an event),
            // so the template is an empty activity intent.
            rv.setPendingIntentTemplate(R.id.events_list, PendingIntent.getActivity(context, widgetId, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // The list is told to reload only after the new views are set, so the factory rebuilds its
        // rows from the values stored above.
        awm.updateAppWidget(widgetId, rv);
        if (type != 2) {
            awm.notifyAppWidgetViewDataChanged(widgetId, R.id.events_list);
        }
    }

    /** The colour of a "Y" colour setting; a switched-off ("N") one gives fallback. */
    private static int color(SharedPreferences sp, String key, String defaultValue, int fallback) {
        // Only an enabled result of 1 reads the stored colour; any other result gives fallback.
        return WidgetColorPrefs.isColorPrefEnabled(sp, key, defaultValue) == 1 ? WidgetColorPrefs.readColorPref(sp, key, defaultValue) : fallback;
    }

    /** A broadcast of action to CalendarWidgetProvider for this widget. */
    public static PendingIntent buildPendingIntent(Context context, int widgetId, String action) {
        return broadcast(context, new Intent(context, CalendarWidgetProvider.class), widgetId, action);
    }

    /** A grid day click: ACTION_DATE_CLICK_GRID with the date (month zero-based). */
    public static PendingIntent buildDayIntent(Context context, int widgetId, int year, int month, int day) {
        return dayIntent(context, widgetId, "com.selsavik.calendarwidget.ACTION_DATE_CLICK_GRID", year, month, day);
    }

    /**
     * The three date extras go into the intent before broadcast builds its data URI, so each day
     * gets a distinct PendingIntent. The month is passed unchanged, zero-based.
     */
    private static PendingIntent dayIntent(Context context, int widgetId, String action, int year, int month, int day) {
        Intent intent = new Intent(context, CalendarWidgetProvider.class);
        intent.putExtra("com.selsavik.calendarwidget.EXTRA_YEAR", year);
        intent.putExtra("com.selsavik.calendarwidget.EXTRA_MONTH", month);
        intent.putExtra("com.selsavik.calendarwidget.EXTRA_DATE", day);
        return broadcast(context, intent, widgetId, action);
    }

    /**
     * The given intent is changed in place, so callers pass a new one each time.
     */
    private static PendingIntent broadcast(Context context, Intent intent, int widgetId, String action) {
        intent.setAction(action);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Intent equality ignores extras but compares data: the intent's own URI (with its extras)
        // makes each widget, action and day its own PendingIntent. The widget id is the request
        // code, and FLAG_UPDATE_CURRENT replaces the extras of a matching one.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        return PendingIntent.getBroadcast(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
