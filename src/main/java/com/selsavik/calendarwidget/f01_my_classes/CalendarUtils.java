/*
 * Static helpers shared by the widget code. Date texts come from a new default-locale formatter on
 * each call, and the yyyy-MM-dd key is the form by which days are matched and compared as strings.
 * Other groups read device state, write the app-private log file, and start calendar and app
 * screens through one start helper that adds a new-task flag outside activities. The rest map
 * settings codes and billing response codes to texts. The only state kept is the log file and the
 * need_update flag.
 */
package com.selsavik.calendarwidget.f01_my_classes;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.selsavik.calendarwidget.AppWidgetConfigureActivity;
import com.selsavik.calendarwidget.R;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Static helpers of the app: date texts, log, device state and the screens it opens */
public class CalendarUtils {

    private static final String TAG = "CalendarWidget";
    private static final String LOG_FILE = "log.txt";

    // Dates (default locale) ///////////////////////////////////////////////

    private static String format(String pattern, Calendar calendar) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe and no instance
        // is shared.
        return new SimpleDateFormat(pattern).format(calendar.getTime());
    }

    /** "yyyy-MM-dd HH:mm": event labels are cut from it at 7 (month), 10 (day) and 16. */
    public static String formatDate(Calendar calendar) {
        return format("yyyy-MM-dd HH:mm", calendar);
    }

    /** A day's key. */
    public static String formatDateKey(Calendar calendar) {
        // Year, month and day are zero-padded, so string order equals date order; compareDates
        // relies on that.
        return format("yyyy-MM-dd", calendar);
    }

    public static String formatMonth(Calendar calendar) {
        return format("yyyy-MM", calendar);
    }

    public static String formatMonthYear(Calendar calendar) {
        // LLLL is the stand-alone month name, the form used on its own in a header.
        return format("LLLL yyyy", calendar);
    }

    public static String getWeekdayName(Calendar calendar) {
        return format("EEEE", calendar);
    }

    public static String getDateLabel(Calendar calendar) {
        return format("d MMMM yyyy", calendar);
    }

    /** The short repeat label of a rule: d, w, m or y by its FREQ, "" for none. */
    public static String describeRepeat(String rrule) {
        if (rrule == null) return "";
        // Checked in this order and the first match wins; a rule with none of the four gives an
        // empty label.
        if (rrule.contains("FREQ=DAILY")) return "d";
        if (rrule.contains("FREQ=WEEKLY")) return "w";
        if (rrule.contains("FREQ=MONTHLY")) return "m";
        if (rrule.contains("FREQ=YEARLY")) return "y";
        return "";
    }

    /** dateSame when equal, dateBefore when a sorts before b, dateAfter when after. */
    public static int compareDates(String a, String b) {
        // Plain string order, correct only for keys in the same format: "-09" sorts before "-10"
        // because '0' precedes '1'. A null a throws.
        int result = a.compareTo(b);
        if (result == 0) return CalendarConstants.dateSame;
        return result < 0 ? CalendarConstants.dateBefore : CalendarConstants.dateAfter;
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    // Device state /////////////////////////////////////////////////////////

    public static boolean hasCalendarPermission(Context context) {
        // True only while READ_CALENDAR is granted at this moment; the user can revoke it later,
        // so the result should not be cached.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressWarnings("deprecation")
    public static boolean isScreenOff(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive exists from KITKAT_WATCH (API 20); older devices use the deprecated
        // isScreenOn.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? !pm.isInteractive() : !pm.isScreenOn();
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares class names, so any running service of that class counts; Integer.MAX_VALUE
        // asks for the whole list.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) return true;
        }
        return false;
    }

    /** Updates are not drawn while the screen is off. */
    public static boolean shouldSkipUpdate(Context context) {
        // A dark screen is the only reason to skip.
        return isScreenOff(context);
    }

    /** Remembers a skipped update, so the next unlock redraws. */
    public static void markUpdateSkipped(Context context) {
        // Stored in the default preferences as the string "active", not as a boolean.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("need_update", "active").apply();
    }

    // Log //////////////////////////////////////////////////////////////////

    public static void log(int level, String text, Context context) {
        Log.d(TAG, text);
    }

    public static void log(int level, String tag, String text) {
        Log.d(tag, text);
    }

    /** Appends to the app-private log.txt that h23_LogActivity shows. */
    public static void appendLog(int level, String text, Context context) {
        // Appends the text as is, without a line break.
        writeLog(context, text, Context.MODE_APPEND);
    }

    public static void logError(String report, Context context) {
        // The separator goes first, so each report starts on its own line after earlier text.
        writeLog(context, System.getProperty("line.separator") + report, Context.MODE_APPEND);
    }

    public static void clearLog(Context context) {
        // MODE_PRIVATE truncates the file, so writing nothing empties it instead of appending
        // nothing.
        writeLog(context, "", Context.MODE_PRIVATE);
    }

    private static void writeLog(Context context, String text, int mode) {
        try {
            // openFileOutput writes into the app's private files directory; the mode decides
            // between appending and overwriting.
            OutputStreamWriter writer = new OutputStreamWriter(context.openFileOutput(LOG_FILE, mode));
            writer.write(text);
            writer.close();
        } catch (IOException e) {
            // A failed write is only logged, so callers never see the error.
            Log.e(TAG, "Can not write file: " + e.toString());
        }
    }

    public static void showMessage(int level, String text, Context context, String color, int x, int y) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    // Screens //////////////////////////////////////////////////////////////

    // Outside an activity a new task is needed to start one.
    private static void start(Context context, Intent intent) {
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a receiver or service
        // context.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openEvent(Context context, long id) {
        // The event URI is Events.CONTENT_URI followed by the id; id 2 gives ".../events/2".
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        start(context, intent);
    }

    /** Inserts an event at that time, lasting an hour. */
    public static void addEvent(Context context, Calendar calendar) {
        long begin = calendar.getTimeInMillis();
        // The end is begin + 3,600,000 ms, one hour later: a 15:00 start ends at 16:00.
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, begin + 60 * 60 * 1000)
                .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        start(context, intent);
    }

    /** The calendar app at that time. */
    public static void openCalendarApp(Context context, Calendar calendar) {
        // The calendar app's time URI ends in epoch milliseconds.
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.android.calendar/time/" + calendar.getTimeInMillis())));
    }

    public static void openWidgetConfig(Context context, int widgetId) {
        Intent intent = new Intent(context, AppWidgetConfigureActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The key AppWidgetConfigureActivity reads; when it is absent that screen falls back to id
        // 0.
        intent.putExtra("widget_id", widgetId);
        start(context, intent);
    }

    /**
     * These helpers pass an Activity, so start never adds the new-task flag for them.
     */
    public static void showFaq(Activity activity) {
        start(activity, new Intent(activity, h25_FaqActivity.class));
    }

    public static void showOpenLicenses(Activity activity) {
        start(activity, new Intent(activity, h24_OpenLicensesActivity.class));
    }

    public static void showDebugForm(Activity activity) {
        start(activity, new Intent(activity, h23_LogActivity.class));
    }

    public static void openFindApp(Activity activity) {
        start(activity, new Intent(activity, h27_SearchActivity.class));
    }

    // Settings and billing /////////////////////////////////////////////////

    // Title and summary string ids of the codes 203..215.
    private static final int[][] PREFERENCE_TEXTS = {
            {R.string.pref_203_s1, R.string.pref_203_s2},
            {R.string.pref_204_s1, R.string.pref_204_s2},
            {R.string.pref_205_s1, R.string.pref_205_s2},
            {R.string.pref_206_s1, R.string.pref_206_s2},
            {R.string.pref_207_s1, R.string.pref_207_s2},
            {R.string.pref_208_s1, R.string.pref_208_s2},
            {R.string.pref_209_s1, R.string.pref_209_s2},
            {R.string.pref_210_s1, R.string.pref_210_s2},
            {R.string.pref_211_s1, R.string.pref_211_s2},
            {R.string.pref_212_s1, R.string.pref_212_s2},
            {R.string.pref_213_s1, R.string.pref_213_s2},
            {R.string.pref_214_s1, R.string.pref_214_s2},
            {R.string.pref_215_s1, R.string.pref_215_s2}
    };

    /**
     * The row is code - 203, so code 207 reads row 4; a code outside 203..215 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void applyPreferenceText(Preference preference, int code, int unused, Resources res) {
        int[] texts = PREFERENCE_TEXTS[code - 203];
        preference.setTitle(res.getString(texts[0]));
        preference.setSummary(res.getString(texts[1]));
    }

    /** The Play Billing BillingResponse name of a code, the number if unknown. */
    public static String responseCodeToString(int code) {
        // An unknown code falls through to its number, so 12 gives "12".
        switch (code) {
            case 0: return "OK";
            case 1: return "USER_CANCELED";
            case 2: return "SERVICE_UNAVAILABLE";
            case 3: return "BILLING_UNAVAILABLE";
            case 4: return "ITEM_UNAVAILABLE";
            case 5: return "DEVELOPER_ERROR";
            case 6: return "ERROR";
            case 7: return "ITEM_ALREADY_OWNED";
            case 8: return "ITEM_NOT_OWNED";
            case -1: return "SERVICE_DISCONNECTED";
            case -2: return "FEATURE_NOT_SUPPORTED";
            case -3: return "SERVICE_TIMEOUT";
            default: return Integer.toString(code);
        }
    }
}
