/*
 * Keeps a daily alarm chain running. scheduleAlarm targets 00:00:30 on the next day and first
 * cancels any matching alarm. onReceive reschedules before anything else, so each firing books the
 * next one. On ACTION_MY_ALARM it sets a need_update flag in the default preferences and updates
 * all widgets; other actions are only logged. The alarm call is chosen by SDK level.
 */
package com.selsavik.calendarwidget.f02_receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.selsavik.calendarwidget.CalendarWidgetProvider;
import com.selsavik.calendarwidget.f01_my_classes.CalendarUtils;

import java.util.Calendar;

public class h08_AlarmReceiver extends BroadcastReceiver {

    public static void scheduleAlarm(Context context) {

        // Example: called at 14:20 on day D, the fields become 00:00:30 on day D, and adding one
        // date gives 00:00:30 on day D+1. A call at 00:00:10 also moves to day D+1, not 20 seconds
        // later.
        Calendar calendarTomorrow = Calendar.getInstance();
        calendarTomorrow.set(Calendar.HOUR_OF_DAY, 0);
        calendarTomorrow.set(Calendar.MINUTE, 0);
        calendarTomorrow.set(Calendar.SECOND, 30);
        calendarTomorrow.set(Calendar.MILLISECOND, 0);
        calendarTomorrow.add(Calendar.DATE, 1);                                                                   // *set Calendar Tomorrow*

        CalendarUtils.log(3, "scheduleAlarm(alarm_on:" + CalendarUtils.formatDate(calendarTomorrow) + ")", context);
        CalendarUtils.showMessage(1, "SheduleAlarm_on:" + CalendarUtils.formatDate(calendarTomorrow), context, "green", 300, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent_cancel = new Intent(context, h08_AlarmReceiver.class);
        intent_cancel.setAction("com.selsavik.calendarwidget.ACTION_MY_ALARM");                              // предварительно AlarmManager_CANCEL
        // Putting the intent's own URI into its data is part of how PendingIntents are matched;
        // the scheduling intent below is built the same way, so this lookup finds the alarm set
        // there.
        intent_cancel.setData(Uri.parse(intent_cancel.toUri(Intent.URI_INTENT_SCHEME)));
        // FLAG_NO_CREATE returns null rather than creating a new PendingIntent when none matches,
        // so cancelling happens only if an alarm was set before.
        PendingIntent pendingIntent_cancel = PendingIntent.getBroadcast(context, 0, intent_cancel, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent_cancel != null) {
            pendingIntent_cancel.cancel();
            try {
                alarmManager.cancel(pendingIntent_cancel);
            } catch (Exception e) {
                Log.d("AlarmManager", "AlarmManager update was not canceled. " + e.toString());
            }
        }

        Intent intent = new Intent(context, h08_AlarmReceiver.class);

        intent.setAction("com.selsavik.calendarwidget.ACTION_MY_ALARM");
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent if one still exists and replaces its
        // extras; otherwise a new one is created.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Below KITKAT, set already fires at the exact time. From KITKAT, setExact is needed for
        // exact timing. From M, setExactAndAllowWhileIdle also fires while the device is idle in
        // Doze.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendarTomorrow.getTimeInMillis(), pendingIntent);
        } else if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendarTomorrow.getTimeInMillis(), pendingIntent);
        } else if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendarTomorrow.getTimeInMillis(), pendingIntent);
        }

    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Runs for every action, including ones that are not the alarm, and before the handling
        // below, so the next day's alarm is booked even if that handling fails.
        scheduleAlarm(context);                                                        // *AlarmManagerTomorrow*
        if (action.equals("com.selsavik.calendarwidget.ACTION_MY_ALARM")) {
            CalendarUtils.log(5, "cons.ACTION_MY_ALARM!!!", context);
            CalendarUtils.showMessage(1, "MyAlarm!!!", context, "green", 300, 0);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);            // флаг для повторного обновления
            SharedPreferences.Editor editor = prefs.edit();
            // apply saves asynchronously, but the flag is already in the in-memory preferences
            // when updateAllWidgets runs.
            editor.putString("need_update", "active").apply();

            CalendarWidgetProvider.updateAllWidgets(context, "Alarm");

        } else {
            CalendarUtils.log(5, action + "(h08_Alarm_ADDIT_ACTION)", context);
        }

    }

}
