/*
 * Receives widget broadcasts and turns them into per-widget state changes and redraws. onReceive
 * drops update broadcasts while the screen is off. Otherwise it checks calendar read permission
 * and shows a permission layout when that is missing; when it is granted, it dispatches
 * navigation, date-selection and settings actions by their action string. The navigation handlers
 * write the shown month, the grid start and the selected day into a private preferences file kept
 * for each widget, then ask the shared widgetUpdater to redraw. refreshWidgets, updateAllWidgets,
 * onUpdate and saveLastRefresh share a "need_update" flag in default preferences and a
 * "last_refresh_file", so a refresh owed while the screen was off is made up when the user
 * returns.
 */
package com.selsavik.calendarwidget;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.selsavik.calendarwidget.f01_my_classes.CalendarFilter;
import com.selsavik.calendarwidget.f01_my_classes.CalendarUtils;
import com.selsavik.calendarwidget.f01_my_classes.CrashHandler;
import com.selsavik.calendarwidget.f01_my_classes.CrashReportActivity;
import com.selsavik.calendarwidget.f01_my_classes.WidgetRegistry;
import com.selsavik.calendarwidget.f02_receivers.h02_EnvironmentReceiver;

import java.util.Calendar;

/**
 * A receiver instance may be short-lived, so lastSource is only relied on within one onReceive
 * call; anything that must outlive a broadcast is kept in SharedPreferences.
 */
public class CalendarWidgetProvider extends AppWidgetProvider {
    /**
     * Static so that the static updateAllWidgets and every instance handler go through one updater
     * object.
     */
    public static WidgetIntents widgetUpdater = new WidgetIntents();
    private int lastMode = 0;
    private String lastSource = "";

    final Bitmap[][] bitmapCache = new Bitmap[6][7];
    final RemoteViews[][] remoteViewsCache = new RemoteViews[6][7];

    //прочее -----------------------------
    /**
     * Возвращает тип окна событий, настроенный для виджета
     *
     * @param context-контекст, в котором работаем
     * @param widgetId-id виджета
     * @return тип окна событий
     */
    private int getEventsWindowType(Context context, int widgetId) {
        int windowType;
        // The setting is stored as a string and parsed on each call, with "1" when the widget has
        // no value, e.g. the key "events_window_type_12" for widget 12; a non-numeric stored value
        // would throw NumberFormatException.
        windowType = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("events_window_type_" + Integer.toString(widgetId), "1"));
        return windowType;
    }

    /**
     * Создает pending intents для различных действий в виджете
     *
     * @param context  instance of the app's context
     * @param widgetId the widget instance's reference id
     * @param action    the action for the pending intent
     * @return returns the pending intent
     */
    private PendingIntent createActionIntent(Context context, int widgetId, String action) {
        PendingIntent pendingIntent;

        Intent intent = new Intent(context, CalendarWidgetProvider.class);
        intent.setAction(action);

        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Turning the intent into its own data URI puts the widget id extra into the data, so
        // Intent.filterEquals tells the intents of different widgets apart and FLAG_UPDATE_CURRENT
        // only replaces the extras of the same widget and action.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        // The widget id is also the request code; the action and data keep one widget's buttons
        // from colliding with each other.
        pendingIntent = PendingIntent.getBroadcast(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        return pendingIntent;
    }

    /**
     * Per-widget preferences file, for example "com.selsavik.calendarwidget.PREF_NUM_12" for
     * widget 12. onDeleted clears it.
     */
    private String getPrefsName(int widgetId) { return "com.selsavik.calendarwidget.PREF_NUM_" + widgetId; }

    //------------------------------------------------------------------
    private void showPreviousMonth(Context context, AppWidgetManager appWidgetManager, int widgetId, int curMode) {
        SharedPreferences preferences = context.getSharedPreferences(getPrefsName(widgetId), Context.MODE_PRIVATE);
        Calendar calendar = Calendar.getInstance();
        long selectedTimeInMillis;
        // With no stored month (e.g. right after showToday removed it), navigation starts from the
        // current time.
        selectedTimeInMillis = preferences.getLong("selected_time", calendar.getTimeInMillis());
        calendar.setTimeInMillis(selectedTimeInMillis);
        // 4 - режим сетки
        if( curMode!= 4 ) {
            // Moving to day 1 before shifting avoids end-of-month clamping: 31 March becomes 1
            // March, then 1 February, and is stored at 15:00. Adding -1 month straight from 31
            // March would give 28 or 29 February instead.
            calendar.set(Calendar.DATE, 1);
            calendar.add(Calendar.MONTH, -1);
            calendar.set(Calendar.HOUR_OF_DAY, 15);
            calendar.set(Calendar.MINUTE, 0);
            // Each value goes through its own editor and apply; selected_time and cur_month_long
            // hold the same instant, and cur_month holds its formatted label.
            preferences.edit().putLong("selected_time", calendar.getTimeInMillis()).apply();
            preferences.edit().putString("cur_month", CalendarUtils.formatMonth(calendar)).apply();
            preferences.edit().putLong("cur_month_long", calendar.getTimeInMillis()).apply();


            // Switches the list back from a selected day; selectDate sets "day".
            preferences.edit().putString("list_type", "month").apply();
        }

        // Grid mode (4) leaves the month keys alone and moves the grid start back by one full grid
        // of days instead.
        if (curMode == 4) {
            shiftGridSelection(context, preferences, widgetId, -1);
        }

        // Redraws only this widget, after all the preference writes above have been queued.
        widgetUpdater.updateWidget(context, widgetId, getThemeIndex(context), getWeekStartDay(context), 0, "previousMonth");
    }
    //------------------------------------------------------------------
    private void selectDate(Context context, AppWidgetManager appWidgetManager, int widgetId, Intent intent, boolean forceToday) {
        int month;
        int day;
        int year;
        Calendar calendarNow = Calendar.getInstance();
        CalendarUtils.showMessage(1, "VIEW_EVENTS", context, "no_color", 0, 0);
        Calendar selectedCalendar = Calendar.getInstance();
        String selDayStr;
        String dayCaption;
        long selDayLong;

        // ACTION_SELECT_NOW takes today's date and also resets the month view through showToday in
        // mode 1, which redraws once before the day-list redraw at the end of this method.
        if (forceToday) {
            year = calendarNow.get(Calendar.YEAR);
            month = calendarNow.get(Calendar.MONTH);
            day = calendarNow.get(Calendar.DATE);
            showToday(context, appWidgetManager, widgetId, 1);
        } else {
            // Extras default to -1 when absent; the default Calendar is lenient, so such values
            // roll over into the neighbouring fields instead of throwing.
            year = intent.getIntExtra("com.selsavik.calendarwidget.EXTRA_YEAR", -1);
            month = intent.getIntExtra("com.selsavik.calendarwidget.EXTRA_MONTH", -1);
            day = intent.getIntExtra("com.selsavik.calendarwidget.EXTRA_DATE", -1);
        }
        // Month is zero-based, as Calendar expects; 15:00 matches the hour used by month
        // navigation.
        selectedCalendar.set(year, month, day, 15, 0);
        selDayStr = CalendarUtils.formatDate(selectedCalendar);
        dayCaption = CalendarUtils.getDateLabel(selectedCalendar);
        selDayLong = selectedCalendar.getTimeInMillis();

        // The string, millis and caption forms of the selected day go together into the widget's
        // file; list_type "day" makes the day list the active one.
        SharedPreferences preferences = context.getSharedPreferences(getPrefsName(widgetId), Context.MODE_PRIVATE);
        preferences.edit().putString("selday_str", selDayStr).apply();
        preferences.edit().putLong("selday_long", selDayLong).apply();
        preferences.edit().putString("selday_caption", dayCaption).apply();
        preferences.edit().putString("list_type", "day").apply();
        widgetUpdater.updateWidget(context, widgetId, getThemeIndex(context), getWeekStartDay(context), 0, "sel_day");
    }
    //------------------------------------------------------------------
    private void shiftGridSelection(Context context, SharedPreferences preferences, int widgetId, int direction) {
        // The initial 7 is replaced at once: grid rows and columns come from default preferences
        // keyed per widget (e.g. "grid_rows_count_12"), each defaulting to "4".
        int rowCount = 7;
        Calendar calendarTemp;
        long selectedTimeGrid;
        String tmpWidgetId = "_" + Integer.toString(widgetId);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        rowCount = Integer.parseInt(prefs.getString("grid_rows_count"+tmpWidgetId, "4"));
        int columnCount = Integer.parseInt(prefs.getString("grid_columns_count"+tmpWidgetId, "4"));


        calendarTemp = Calendar.getInstance();
        // With no stored grid start, today is used.
        selectedTimeGrid = preferences.getLong("selected_time_grid", calendarTemp.getTimeInMillis());

        calendarTemp = Calendar.getInstance();
        calendarTemp.setTimeInMillis(selectedTimeGrid);

        if (direction == 1) {
            // One step moves by the number of cells: with 4 rows and 4 columns the start moves 16
            // days forward, and direction -1 moves it 16 days back.
            calendarTemp.add(Calendar.DATE, rowCount*columnCount);
        }

        if (direction == -1) {
            calendarTemp.add(Calendar.DATE, -(columnCount*rowCount));
        }

        // The grid time is normalised to 01:00. Direction 0 removes the stored time, and any
        // direction other than 0, 1 or -1 stores the unchanged date at that hour.
        calendarTemp.set(Calendar.HOUR_OF_DAY, 1);
        calendarTemp.set(Calendar.MINUTE, 0);
        //remove
        if (direction == 0) {

            // After removal the next read falls back to the current time.
            preferences.edit().remove("selected_time_grid").apply();
        } else {
            preferences.edit().putLong("selected_time_grid", calendarTemp.getTimeInMillis()).apply();
        }
    }

    //------------------------------------------------------------------
    static public void refreshWidgets(Context context, String source) {
        boolean needRefresh = false;

        //если источник - зажигание экрана
        boolean sourceUserPresent=false;
        boolean newDate=false;
        SharedPreferences preferences;

        // This file holds the last-refresh dates written by saveLastRefresh.
        preferences = context.getSharedPreferences("last_refresh_file", Context.MODE_PRIVATE);
        // Compared with the last refresh made while the screen was on, so the first unlock of a
        // new day forces a redraw even with no flag set.
        String lastRefreshDate = preferences.getString("last_refresh_date_screen_on", "");
        String curDate = CalendarUtils.formatDateKey(Calendar.getInstance());

        if (!lastRefreshDate.equals(curDate)) {
            newDate=true;
        }

        // A date change or a screen that is off only records that a refresh is owed; the flag is
        // consumed by the trigger_UserPresend branch below.
        if(source.equals("trigger_DateChanged")) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("need_update", "active").apply();
        }

        if(CalendarUtils.isScreenOff(context)) { //источник-выкл.экран
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("need_update", "active").apply();
        }

        if (source.equals("trigger_UserPresend"))
        {
            sourceUserPresent=true;
        }

        // Worked case: the unlock comes on the same day as the last screen-on refresh with
        // need_update "-", and nothing is redrawn. If need_update is "active", the flag is reset
        // to "-" and the widgets are redrawn. Every source other than trigger_UserPresend always
        // refreshes.
        if(sourceUserPresent) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            if( newDate || prefs.getString("need_update", "-").equals("active")) {
                needRefresh = true;
                //СБРОСИТЬ "NEED_UPDATE"
                prefs.edit().putString("need_update", "-").apply();
            }
            else {
                needRefresh = false;
            }
        }
        else {
            needRefresh = true;
        }

        // The option picks the path: show_all true (the default) redraws each widget directly.
        // Otherwise an ACTION_APPWIDGET_UPDATE broadcast is sent to this provider and reaches
        // onUpdate through onReceive, unless the screen is off by then.
        boolean show_all = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_all_calendars", true);

        //
        if( needRefresh ) {
            if(show_all) {
                updateAllWidgets(context, source);
            }
            else {
                CalendarUtils.log(5, source + "(*fire*h03_App)", context);
                Intent widgetUpdateIntent = new Intent(context, CalendarWidgetProvider.class);
                // update all widgets
                widgetUpdateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                int[] widgetIds = getWidgetIds(context);

                widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
                // onReceive reads this extra back into lastSource, and onUpdate puts it into its
                // redraw label.
                widgetUpdateIntent.putExtra("source", source);

                context.sendBroadcast(widgetUpdateIntent);

                // On this path the refresh is recorded when the broadcast is sent, not when it is
                // handled.
                saveLastRefresh(context);
            }
        }
    }  //конец Refresh
    //get the widget ids -----------------------------
    public static int[] getWidgetIds(Context context) {
        // Ids of every placed instance of this provider, queried fresh on each call.
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, CalendarWidgetProvider.class));
    }

    private PendingIntent createReceiverIntent(Context context, int widgetId, String action) {
        // Same pattern as createActionIntent but aimed at h02_EnvironmentReceiver; it shares the
        // widget id as request code, and the different component and action keep the two apart.
        Intent tmpIntent = new Intent(context, h02_EnvironmentReceiver.class);
        tmpIntent.setAction(action);
        tmpIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        tmpIntent.setData(Uri.parse(tmpIntent.toUri(Intent.URI_INTENT_SCHEME)));
        return PendingIntent.getBroadcast(context, widgetId, tmpIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    //----------------------------------------------------
    public static void saveLastRefresh(Context context) {
        SharedPreferences preferences;
        preferences = context.getSharedPreferences("last_refresh_file", Context.MODE_PRIVATE);

        String currentDate = CalendarUtils.formatDateKey(Calendar.getInstance());
        // Recording the screen state beside the date lets later code see whether the last refresh
        // ran while the screen was off.
        boolean is_screen_off = CalendarUtils.isScreenOff(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("last_refresh_date", currentDate);
        editor.putBoolean("is_screen_off", is_screen_off);

        // Only a screen-on refresh advances the date that refreshWidgets compares against, so a
        // refresh made at night with the screen off still leaves the first unlock of the day to
        // redraw.
        if( !is_screen_off )
            editor.putString("last_refresh_date_screen_on", currentDate);

        editor.apply();
    }
    //------------------------------------------------------------------
    private void showNextMonth(Context context, AppWidgetManager appWidgetManager, int widgetId, int curMode) {
        SharedPreferences preferences = context.getSharedPreferences(getPrefsName(widgetId), Context.MODE_PRIVATE);
        Calendar calendar = Calendar.getInstance();
        long selectedTimeInMillis;
        selectedTimeInMillis = preferences.getLong("selected_time", calendar.getTimeInMillis());
        calendar.setTimeInMillis(selectedTimeInMillis);
        if( curMode!=4 )
        {
            // Mirrors showPreviousMonth: 31 January becomes 1 January, then 1 February at 15:00,
            // so the short month does not clamp the day.
            calendar.set(Calendar.DATE, 1);
            calendar.add(Calendar.MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 15);
            calendar.set(Calendar.MINUTE, 0);
            preferences.edit().putLong("selected_time", calendar.getTimeInMillis()).apply();
            preferences.edit().putString("cur_month", CalendarUtils.formatMonth(calendar)).apply();

            preferences.edit().putLong("cur_month_long", calendar.getTimeInMillis()).apply();

            preferences.edit().putString("list_type", "month").apply();
        }

        if (curMode == 4) {
            // Grid mode moves the grid start forward by rows times columns days.
            shiftGridSelection(context, preferences, widgetId, 1);
        }

        widgetUpdater.updateWidget(context, widgetId, getThemeIndex(context), getWeekStartDay(context), 0, "nextMonth");
    }
    //------------------------------------------------------------------
    public static void updateAllWidgets(Context context, String source) {

        // If the screen is off, the redraws below still run, but need_update is left "active" so
        // the next trigger_UserPresend refresh redraws again. It is set once more after the loop
        // in case the screen went off during it.
        if(CalendarUtils.isScreenOff(context)) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("need_update", "active").apply();
        }

        // Theme and week start are read once and used for every widget in the loop.
        int themeIndex = getThemeIndex(context);

        int widgetStartDayOfWeek = getWeekStartDay(context);

        WidgetRegistry.resetAllStates();
        // An empty id array (no placed widgets) skips the loop but still records the refresh.
        int[] widgetIds = getWidgetIds(context);
        //крутилка(счетчик) по всем виджетам:
        for (int i = 0; i < widgetIds.length; i++) {


            Log.d("updateAllWidgetsDo", "updateAllWidgetsDo" + ":" + Integer.toString(i));
            widgetUpdater.updateWidget(context, widgetIds[i], themeIndex, widgetStartDayOfWeek, 2, source);
            //---------
        }
        CalendarUtils.log(1, "updateAllWidgetsDo-" + source, context);

        saveLastRefresh(context);

        if(CalendarUtils.isScreenOff(context)) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("need_update", "active").apply();
        }

    }  //конец updateAllWidgets
    //---------------------------------------------------------------------------------
    private static int getThemeIndex(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int themeIndex;
        // Global rather than per widget; stored as a string with default "0" and parsed on each
        // call.
        themeIndex = Integer.parseInt(prefs.getString("theme", "0"));
        return themeIndex;
    }
    //----------------------------------------------------
    private void showToday(Context context, AppWidgetManager appWidgetManager, int widgetId, int curMode) {
        SharedPreferences preferences = context.getSharedPreferences(getPrefsName(widgetId), Context.MODE_PRIVATE);
        // Removing the keys instead of writing today's date makes the next navigation read the
        // current time, so the view follows the real date across days.
        preferences.edit().remove("selected_time").apply();
        preferences.edit().remove("cur_month").apply();
        preferences.edit().remove("cur_month_long").apply();
        preferences.edit().putString("list_type", "month").apply();

        if (curMode == 4) {
            // Direction 0 also drops the grid start, so the grid falls back to today.
            shiftGridSelection(context, preferences, widgetId, 0);
        }

        widgetUpdater.updateWidget(context, widgetId, getThemeIndex(context), getWeekStartDay(context), 0, "today");
    }
    //----------------------------------------------------
    private static int getWeekStartDay(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int widgetStartDayOfWeek;
        // Global setting, stored as a string with default "1".
        widgetStartDayOfWeek = Integer.parseInt(prefs.getString("week_start_day", String.valueOf(1)));
        return widgetStartDayOfWeek;
    }
    //----------------------------------------------------
    /**
     * Если нет разрешения на чтение календаря, показывает в виджетах экран запроса разрешения.
     * Returns 1 if the permission is granted, otherwise 0.
     */
    public int showPermissionIfDenied(Context context, int widgetId, int[] appWidgetIds)  {
        int isPermissionsGranted;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED)
        {
            // -1 is how onUpdate asks for the whole appWidgetIds array; onReceive passes its
            // single id, which is AppWidgetManager.INVALID_APPWIDGET_ID (0) when the intent
            // carries none.
            if (widgetId != -1) {
                String packageName = context.getPackageName();
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                RemoteViews views = new RemoteViews(packageName, R.layout.need_permission_layout);

                // The permission text and the settings button come back to this provider, where
                // onReceive opens the configuration screen even without permission.
                views.setOnClickPendingIntent(R.id.textview_need_permission, createActionIntent(context, widgetId, "com.selsavik.calendarwidget.ACTION_PERMISSION_CLICK"));
                views.setOnClickPendingIntent(R.id.settings_button, createActionIntent(context, widgetId, "com.selsavik.calendarwidget.ACTION_PREFS_CLICK"));
                // The refresh button goes to h02_EnvironmentReceiver instead of this provider.
                views.setOnClickPendingIntent(R.id.agenda_my_refresh, createReceiverIntent(context, widgetId, "com.selsavik.calendarwidget.ACTION_MY_REFRESH"));

                appWidgetManager.updateAppWidget(widgetId, null);
                // The null update goes first, then the full permission layout replaces the
                // widget's content.
                appWidgetManager.updateAppWidget(widgetId, views);
            } else {
                String packageName = context.getPackageName();
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

                for (int appWidgetId : appWidgetIds) {
                    RemoteViews views = new RemoteViews(packageName, R.layout.need_permission_layout);

                    views.setOnClickPendingIntent(R.id.textview_need_permission, createActionIntent(context, appWidgetId, "com.selsavik.calendarwidget.ACTION_PERMISSION_CLICK"));
                    views.setOnClickPendingIntent(R.id.settings_button, createActionIntent(context, appWidgetId, "com.selsavik.calendarwidget.ACTION_PREFS_CLICK"));
                    views.setOnClickPendingIntent(R.id.agenda_my_refresh, createReceiverIntent(context, appWidgetId, "com.selsavik.calendarwidget.ACTION_MY_REFRESH"));

                    appWidgetManager.updateAppWidget(appWidgetId, null);
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
            }
            // The layout is shown and 0 returned on every call while permission is missing, so any
            // update simply repaints the request screen.
            isPermissionsGranted=0;
        }
        else isPermissionsGranted=1;
        return isPermissionsGranted;
    }
    //-----------------------------------------------------------переопределяемые ------------------------------------
    //------------------------------------------------------------------
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Installed on each options change before the widget is redrawn.
        CrashHandler.install(context, CrashReportActivity.class);

        // The options are read back from the manager rather than from newOptions; without any
        // options the previous is_wide value stays stored.
        Bundle optionsBundle = appWidgetManager.getAppWidgetOptions(appWidgetId);
        boolean isWide = false;
        if (optionsBundle != null) {

            int width = optionsBundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            Resources resources = context.getResources();
            int widgetWideThreshold = resources.getInteger(R.integer.minimum_wide_width);

            // Strictly greater: a minimum width equal to the resource threshold counts as narrow.
            isWide = width > widgetWideThreshold;

            SharedPreferences preferences = context.getSharedPreferences(getPrefsName(appWidgetId), Context.MODE_PRIVATE);
            // Written to the widget's own file before the redraw below.
            preferences.edit().putBoolean("is_wide", isWide).apply();
        }
        widgetUpdater.updateWidget(context, appWidgetId, getThemeIndex(context), getWeekStartDay(context), 0, "onAppWidgetOptionsChanged");
    }
    //------------------------------------------------------------------
    //(parent methode)
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // Each removed widget's private file is emptied; the keys in default preferences that are
        // suffixed with the widget id are not touched here.
        for (int widgetId : appWidgetIds) {

            SharedPreferences preferences = context.getSharedPreferences(getPrefsName(widgetId), Context.MODE_PRIVATE);
            preferences.edit().clear().apply();
        }
    }
    //------------------------------------------------------------------
    //(parent methode)
    @Override
    public void onReceive(Context context, Intent intent) {

        // Set before super.onReceive, which calls onUpdate on this same instance for update
        // broadcasts, so onUpdate can put the source in its label; broadcasts without a "source"
        // extra become "emptySource".
        lastSource = intent.getStringExtra("source");
        if(CalendarUtils.isEmpty(lastSource))
            lastSource = "emptySource";
        CalendarUtils.log(5, "((onReceive))." + lastSource + "(" + intent.getAction() + ")", context);

        String globalIntentAction = intent.getAction();

        // Only update broadcasts are dropped while the screen is off; button clicks and the other
        // actions are still handled.
        if (globalIntentAction.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) && CalendarUtils.isScreenOff(context)) {
            CalendarUtils.log(5, "((onReceive)).ScreenOff!(" + intent.getAction() + ")", context);
            CalendarUtils.markUpdateSkipped(context);
        }
        else
        {
            // Dispatches system actions such as update, delete and options change to the
            // overridden callbacks before the click handling below.
            super.onReceive(context, intent);

            // Click intents carry the id set by createActionIntent; update broadcasts carry
            // EXTRA_APPWIDGET_IDS instead, so for them this is INVALID_APPWIDGET_ID.
            int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            int[] appWidgetIds = new int[]{widgetId};

            int isPermissionsGranted;
            //проверка на разрешения
            isPermissionsGranted = showPermissionIfDenied(context, widgetId, appWidgetIds);
            if (isPermissionsGranted == 0) {
                // без разрешения открываем только настройки
                if ("com.selsavik.calendarwidget.ACTION_PERMISSION_CLICK".equals(globalIntentAction) || "com.selsavik.calendarwidget.ACTION_PREFS_CLICK".equals(globalIntentAction)) {
                    WidgetRegistry.setCurrentWidgetId(widgetId);
                    final Intent tmpIntent = new Intent(context, AppWidgetConfigureActivity.class);
                    tmpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    tmpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle extras;

                    extras = new Bundle();
                    extras.putInt("widget_id", widgetId);
                    tmpIntent.putExtras(extras);
                    context.startActivity(tmpIntent);
                }
            } else {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                CalendarUtils.log(1, "2(end)." + lastSource + "(" + intent.getAction() + ")", context);

                // draw_type is parsed here only for the log and defaults to "1".
                CalendarUtils.log(2, "!!!!!draw_type_pref:" + Integer.toString(Integer.parseInt(prefs.getString("draw_type", String.valueOf(1)))), context);

                // A user-present broadcast arriving here only shows a message; the refresh logic
                // for that event is in refreshWidgets.
                if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    CalendarUtils.showMessage(1, "zz: " + intent.getAction(), context, "no_color", 0, 0);
                } else {
                    //----------Clicks----------------------------------------------------------

                    CalendarFilter.refreshCalendarFilter(context);

                    // The action is changed to an update after the toast, but the branches below
                    // test globalIntentAction, which was read earlier.
                    if ("TOAST_ACTION".equals(globalIntentAction)) {
                        String toastText = intent.getStringExtra("KEY_ITEM");

                        CalendarUtils.showMessage(1, toastText, context, "no_color", 0, 0);

                        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    }
                    AppWidgetManager appWidgetManager;
                    appWidgetManager = AppWidgetManager.getInstance(context);
                    Log.d("wwwidget" + Integer.toString(widgetId), "onReceive");
                    //исходя из действия отображаем виджет
                    if ("com.selsavik.calendarwidget.ACTION_PREVIOUS_MONTH".equals(globalIntentAction)) {
                        // Mode 1 is the month view and 4 the grid view; the mode decides whether
                        // the month keys or the grid start are shifted.
                        showPreviousMonth(context, appWidgetManager, widgetId, 1);
                    } else if ("com.selsavik.calendarwidget.ACTION_NEXT_MONTH".equals(globalIntentAction)) {
                        showNextMonth(context, appWidgetManager, widgetId, 1);
                    } else if ("com.selsavik.calendarwidget.ACTION_TODAY".equals(globalIntentAction)) {
                        showToday(context, appWidgetManager, widgetId, 1);
                    } else if ("com.selsavik.calendarwidget.ACTION_PREVIOUS_MONTH_GRID".equals(globalIntentAction)) {
                        showPreviousMonth(context, appWidgetManager, widgetId, 4);
                    } else if ("com.selsavik.calendarwidget.ACTION_NEXT_MONTH_GRID".equals(globalIntentAction)) {
                        showNextMonth(context, appWidgetManager, widgetId, 4);
                    } else if ("com.selsavik.calendarwidget.ACTION_DATE_CLICK_GRID".equals(globalIntentAction)) {
                        // The day is recorded first. The events window is then chosen per widget:
                        // 2 opens ActivityEventsList, 1 starts my_window_service, and 3 opens the
                        // calendar app at 13:00 that day. Any other value only updates the widget.
                        selectDate(context, appWidgetManager, widgetId, intent, false);
                        WidgetRegistry.setCurrentWidgetId(widgetId);
                        int eventsWindowType = getEventsWindowType(context, widgetId);

                        if (eventsWindowType == 2) //2-е окно
                        {
                            Intent tmpIntent;
                            tmpIntent = new Intent(context, ActivityEventsList.class);
                            tmpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            tmpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            Bundle extras;
                            extras = new Bundle();
                            extras.putInt("widget_id", widgetId);
                            tmpIntent.putExtras(extras);
                            /////
                            tmpIntent.putExtra("com.selsavik.calendarwidget.EXTRA_YEAR", intent.getIntExtra("com.selsavik.calendarwidget.EXTRA_YEAR", -1));
                            tmpIntent.putExtra("com.selsavik.calendarwidget.EXTRA_MONTH", intent.getIntExtra("com.selsavik.calendarwidget.EXTRA_MONTH", -1));
                            tmpIntent.putExtra("com.selsavik.calendarwidget.EXTRA_DATE", intent.getIntExtra("com.selsavik.calendarwidget.EXTRA_DATE", -1));

                            context.startActivity(tmpIntent);
                        }
                        if (eventsWindowType == 1) //1-е окно
                        {
                            Intent tmpIntent = new Intent(context, my_window_service.class);
                            Bundle extras;
                            extras = new Bundle();
                            extras.putInt("widget_id", widgetId);
                            tmpIntent.putExtras(extras);
                            tmpIntent.putExtra("com.selsavik.calendarwidget.EXTRA_YEAR", intent.getIntExtra("com.selsavik.calendarwidget.EXTRA_YEAR", -1));
                            tmpIntent.putExtra("com.selsavik.calendarwidget.EXTRA_MONTH", intent.getIntExtra("com.selsavik.calendarwidget.EXTRA_MONTH", -1));
                            tmpIntent.putExtra("com.selsavik.calendarwidget.EXTRA_DATE", intent.getIntExtra("com.selsavik.calendarwidget.EXTRA_DATE", -1));
                            // The widget id travels both in the bundle under "widget_id" and as
                            // its own extra.
                            tmpIntent.putExtra("com.selsavik.calendarwidget.EXTRA_WIDGET_ID", widgetId);
                            //
                            boolean canDrawOverlays = true;
                            // From API 23 the floating window needs overlay permission; without it
                            // the system settings page opens and the service is not started on
                            // this click.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (!Settings.canDrawOverlays(context)) {
                                    canDrawOverlays=false;
                                    Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(myIntent);
                                    Toast.makeText(context, "permit drawing over other apps to show events in window.", Toast.LENGTH_LONG).show();
                                }
                            }
                            // start the service
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {        //8
                                if (canDrawOverlays)
                                    context.startForegroundService(tmpIntent);

                            } else if (canDrawOverlays) {
                                context.startService(tmpIntent);
                            }
                        }

                        if (eventsWindowType == 3) //3-е окно
                        {

                            Calendar tmpCalendar = Calendar.getInstance();
                            // Uses the same date extras as the other windows, at 13:00.
                            tmpCalendar.set(intent.getIntExtra("com.selsavik.calendarwidget.EXTRA_YEAR", -1), intent.getIntExtra("com.selsavik.calendarwidget.EXTRA_MONTH", -1), intent.getIntExtra("com.selsavik.calendarwidget.EXTRA_DATE", -1), 13, 0);
                            CalendarUtils.openCalendarApp(context, tmpCalendar);
                        }
                    } else if ("com.selsavik.calendarwidget.ACTION_TODAY_GRID".equals(globalIntentAction)) {
                        showToday(context, appWidgetManager, widgetId, 4);

                    } else if ("com.selsavik.calendarwidget.ACTION_DATE_CLICK".equals(globalIntentAction)) {
                        selectDate(context, appWidgetManager, widgetId, intent, false);
                    } else if ("com.selsavik.calendarwidget.ACTION_SELECT_NOW".equals(globalIntentAction)) {
                        selectDate(context, appWidgetManager, widgetId, intent, true);
                    } else if ("com.selsavik.calendarwidget.ACTION_PREFS_CLICK".equals(globalIntentAction)) {
                        // The widget id is stored in WidgetRegistry and also passed as the
                        // "widget_id" extra before the configuration activity opens.
                        WidgetRegistry.setCurrentWidgetId(widgetId);
                        final Intent tmpIntent = new Intent(context, AppWidgetConfigureActivity.class);
                        tmpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        tmpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle extras;

                        extras = new Bundle();
                        extras.putInt("widget_id", widgetId);
                        tmpIntent.putExtras(extras);
                        context.startActivity(tmpIntent);

                    } else if ("com.selsavik.calendarwidget.ACTION_PERMISSION_CLICK".equals(globalIntentAction)) {

                        // With permission granted this action behaves the same as
                        // ACTION_PREFS_CLICK.
                        WidgetRegistry.setCurrentWidgetId(widgetId);
                        final Intent tmpIntent = new Intent(context, AppWidgetConfigureActivity.class);
                        tmpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        tmpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle extras;

                        extras = new Bundle();
                        extras.putInt("widget_id", widgetId);
                        tmpIntent.putExtras(extras);
                        context.startActivity(tmpIntent);
                    }
                }
            }
        }

    }  //end of onRecieve
    //------------------------------------------------------------------
    @Override
    //(parent methode)
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A refresh made with the screen off is marked as owed before the redraw, so the next
        // unlock redraws again.
        if(CalendarUtils.isScreenOff(context)) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("need_update", "active").apply();
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        //проверка на разрешения
        int isPermissionsGranted;
        // -1 tells showPermissionIfDenied to cover every id in appWidgetIds.
        isPermissionsGranted = showPermissionIfDenied(context, -1, appWidgetIds);
        if (isPermissionsGranted != 0) {
            // узнать тему и день старта
            int themeIndex = getThemeIndex(context);
            int widgetStartDayOfWeek = getWeekStartDay(context);

            CalendarFilter.refreshCalendarFilter(context);

            WidgetRegistry.resetAllStates();

            // lastSource was set by onReceive on this instance just before super.onReceive called
            // here.
            String messageOnUpdate = lastSource;
            //iterate through widgets
            for (int appWidgetId : appWidgetIds) {
                // update each of the widgets
                Log.d("wwwidget" + Integer.toString(appWidgetId), "onUpdate");
                // Unlike updateAllWidgets, only the ids in this broadcast are redrawn.
                widgetUpdater.updateWidget(context, appWidgetId, themeIndex, widgetStartDayOfWeek, 0, "onUpdate(" + messageOnUpdate + ")");
            }

            String screenStatus="ScreenOn";
            String serviceStatus = "(notRun)";
            if(CalendarUtils.isScreenOff(context))
                screenStatus="ScreenOff";

            // The screen and service states are used only to build the log line below.
            if (CalendarUtils.isServiceRunning(context, f22_WidgetServiceSimple.class))
            {
                serviceStatus = "(serviceRun)";
            }
            Calendar calendarTest;
            calendarTest= Calendar.getInstance();
            CalendarUtils.appendLog(1, System.getProperty("line.separator")+"onUpdate-" + screenStatus + "-" + serviceStatus + "-"+CalendarUtils.formatDate(calendarTest), context);
            // Recorded only when permission is granted and the widgets were redrawn.
            saveLastRefresh(context);
        }
    }  //конец onUpdate
}
