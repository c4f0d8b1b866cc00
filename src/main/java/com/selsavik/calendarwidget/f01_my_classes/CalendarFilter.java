/*
 * Builds an SQL selection clause that leaves out the calendars the user has marked hidden in the
 * default shared preferences, and keeps it in a static field. The clause is built once, under a
 * lock on the class, after the calendar read permission is confirmed, and the filterLoaded flag
 * stops later calls from rebuilding it. A show_all_calendars setting, read on every call, can
 * replace the clause with one that matches every row. Callers read the result through
 * getFilterClause.
 */
package com.selsavik.calendarwidget.f01_my_classes;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.selsavik.calendarwidget.CalendarQuery;

public class CalendarFilter {
    /**
     * Stays empty until a permitted refresh runs, so early readers get "".
     */
    private static String filterClause = "";
    public static boolean filterLoaded=false;

    // Returns 1 when the calendar permission is granted, 0 otherwise
    public static int refreshCalendarFilter(Context context) {
        int addNewCalendar=0;
        int refreshResults=0;
        // Without the permission nothing is read or changed and the method returns 0.
        if (ContextCompat.checkSelfPermission((context), Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            synchronized (CalendarFilter.class) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // Built only while filterLoaded is false; once it is set, later calls skip
                // straight to the show_all_calendars check.
                if (filterLoaded == false) {
                    Cursor cursor = CalendarQuery.queryCalendars(context);
                    if (cursor != null) {
                        StringBuilder filterBuild = new StringBuilder("");
                        for (int i = 0; i < cursor.getCount(); i++) {
                            cursor.moveToPosition(i);
                            int calendar_id = cursor.getInt(0);
                            // Becomes 1 as soon as any listed calendar has a stored visibility
                            // key, whatever its value.
                            addNewCalendar = (prefs.contains("pref_calendar_visible_" + Integer.toString(calendar_id)))?1:addNewCalendar;
                            // A missing key reads as true, so a calendar counts as visible until
                            // the user stores false for it.
                            if (!prefs.getBoolean("pref_calendar_visible_" + Integer.toString(calendar_id), true)) {
                                // The builder is empty until the first hidden calendar, so that
                                // one opens the group and each later one adds AND; hiding
                                // calendars 3 and 7 gives " ( calendar_id != 3 AND calendar_id !=
                                // 7 ) ".
                                if (filterBuild.length() < 4)
                                    filterBuild.append(" ( ");
                                else
                                    filterBuild.append(" AND ");
                                filterBuild.append(CalendarContract.Instances.CALENDAR_ID);
                                filterBuild.append(" != ");
                                filterBuild.append(calendar_id);
                            }
                        }
                        // The closing bracket is added only when something was appended, so with
                        // no hidden calendars the clause stays "".
                        if (filterBuild.length() > 4)
                            filterBuild.append(" ) ");
                        filterClause = filterBuild.toString();
                        cursor.close();
                    }
                    // If keys are stored but none hides a calendar, the clause becomes " (1 = 1)
                    // ", which matches every row; with no keys at all it stays "".
                    if (addNewCalendar != 0) {
                        if (filterClause.equals("")) {
                            filterClause = " (1 = 1) ";
                        }
                    }
                    setFilterClause(filterClause);
                    filterLoaded = true;
                    Log.d("CalendarStaticFill", filterClause);
                }
                // This runs on every permitted call, so while the setting is true, or missing, the
                // clause built above is replaced; filterLoaded stays true, so that clause is not
                // rebuilt on later calls.
                if (prefs.getBoolean("show_all_calendars", true)) {
                    filterClause = " (1 = 1) ";
                }
                refreshResults=1;
            }
        }
        return refreshResults;
    }

    public static String getFilterClause() {
        return filterClause;
    }
    /**
     * Calls equals on the argument, so a null clause throws NullPointerException.
     */
    public static void setFilterClause(String newClause)
    {
        if (!newClause.equals(filterClause))
            filterClause=newClause;
    }
}
