/*
 * Checks when the app's receivers redraw the widgets. A redraw is recognised by last_refresh_date
 * reappearing in the last_refresh_file preferences, and a skipped one by need_update reading
 * "active" in the default preferences. The redraws helper clears that key, delivers an intent,
 * runs the main looper and reports whether the key came back. monthShownAfter puts a placeholder
 * layout on the widgets and checks that a redraw brings the month view back. Tests cover refresh,
 * the midnight alarm, unlock, screen-off skipping and time changes.
 */
package com.selsavik.calendarwidget.f02_receivers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.selsavik.calendarwidget.CalendarFixture;
import com.selsavik.calendarwidget.CalendarWidgetProvider;
import com.selsavik.calendarwidget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** Job 12: the receivers redraw the widgets on refresh, alarm, unlock, date, calendar and time changes. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences last = app.getSharedPreferences("last_refresh_file", 0);
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Delivers the intent (to the receiver, or as a broadcast when null); true when it redrew. */
    private boolean redraws(BroadcastReceiver receiver, Intent intent) {
        // Removing the key first means a later contains() can only come from this delivery, not
        // from an earlier one.
        last.edit().remove("last_refresh_date").commit();
        // A null receiver sends the intent as a broadcast, so it reaches the receivers registered
        // for its action. A given receiver is called directly, bypassing that routing.
        if (receiver != null) receiver.onReceive(app, intent); else app.sendBroadcast(intent);
        // Idling the main looper runs whatever the receiver posted, so a redraw done later on the
        // main thread is still counted.
        shadowOf(getMainLooper()).idle();
        return last.contains("last_refresh_date");
    }

    /** Puts another layout on the widgets; true when a redraw then shows the month again. */
    private boolean monthShownAfter(AppWidgetManager awm, int[] ids, Runnable redraw) {
        // The placeholder layout has no month_year_label, so a label found afterwards can only
        // have been drawn by the redraw.
        awm.updateAppWidget(ids, new RemoteViews(app.getPackageName(), R.layout.need_permission_layout));
        redraw.run();
        // Every widget must show the label; a single widget without it makes the result false.
        for (int id : ids) if (shadowOf(awm).getViewFor(id).findViewById(R.id.month_year_label) == null) return false;
        return true;
    }

    @Test
    public void refreshAndMidnightAlarmRedrawAllWidgets() throws Exception {
        CalendarFixture.withEvents();
        AppWidgetManager awm = AppWidgetManager.getInstance(app);
        // Two widgets are created so the checks prove that all of them are redrawn, not just the
        // first.
        int[] ids = shadowOf(awm).createWidgets(CalendarWidgetProvider.class, R.layout.need_permission_layout, 2);
        assertTrue(monthShownAfter(awm, ids, () ->
                assertTrue(redraws(null, new Intent("com.selsavik.calendarwidget.ACTION_MY_REFRESH")))));

        // The alarm scheduled at start fires: it redraws and schedules the next 00:00:30.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm the app scheduled at start is taken, then cancelled in AlarmManager so it can
        // be fired by hand. That way the next scheduled alarm read afterwards is the one the
        // firing set.
        PendingIntent alarm = shadowOf(alarms).getNextScheduledAlarm().operation;
        alarms.cancel(alarm);
        // The key is cleared so that finding it after the alarm proves this firing redrew.
        last.edit().remove("last_refresh_date").commit();
        assertTrue(monthShownAfter(awm, ids, () -> {
            try { alarm.send(); } catch (PendingIntent.CanceledException e) { throw new AssertionError(e); }
            shadowOf(getMainLooper()).idle();
        }));
        assertTrue(last.contains("last_refresh_date"));
        // Expected trigger: tomorrow at 00:00:30.000 in the default time zone. For example, run at
        // 14:20 on the 5th, this gives the 6th at 00:00:30.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DATE, 1);
        next.set(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DATE), 0, 0, 30);
        next.set(Calendar.MILLISECOND, 0);
        assertEquals(next.getTimeInMillis(), shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void unlockRedrawsOnlyWhenANewDayOrAnUpdateIsPending() {
        Intent unlock = new Intent(Intent.ACTION_USER_PRESENT);
        assertTrue(redraws(null, unlock));                      // nothing drawn yet today
        assertFalse(redraws(null, unlock));                     // same day, nothing pending
        prefs.edit().putString("need_update", "active").commit(); // a skipped update
        assertTrue(redraws(null, unlock));
        assertFalse(redraws(null, unlock));                     // the pending update was consumed
        assertTrue(redraws(null, new Intent(Intent.ACTION_DATE_CHANGED)));
        assertTrue(redraws(null, unlock));                      // a date change stays pending
    }

    @Test
    public void dateCalendarAndTimeChangesAreSkippedWhileTheScreenIsOff() {
        Intent date = new Intent(Intent.ACTION_DATE_CHANGED);
        Intent calendar = new Intent(Intent.ACTION_PROVIDER_CHANGED, Uri.parse("content://com.android.calendar/events"));
        Intent time = new Intent(Intent.ACTION_TIME_CHANGED);
        BroadcastReceiver[] receivers = {new DeviceStateReceiver(), new ProviderChangedReceiver(), new h02_EnvironmentReceiver()};
        Intent[] intents = {date, calendar, time};
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // Receivers and intents are paired by index, and each receiver is called directly rather
        // than reached by broadcast.
        for (int i = 0; i < 3; i++) {
            // clear() empties the whole of last_refresh_file, so each pass starts as if nothing
            // had been drawn.
            last.edit().clear().commit();
            shadowOf(power).setIsInteractive(false);
            prefs.edit().remove("need_update").commit();
            assertFalse(redraws(receivers[i], intents[i]));
            // The "-" default makes a missing need_update fail here; a screen-off delivery must
            // set it to "active" and must not redraw.
            assertEquals("active", prefs.getString("need_update", "-"));
            shadowOf(power).setIsInteractive(true);
            // With the screen on, the same intent now redraws. Nothing was written by the skipped
            // call, as the assertFalse above shows.
            assertTrue(redraws(receivers[i], intents[i]));
        }
    }

    @Test
    public void timeSetRedrawsOnceADay() {
        // The second time change on the same day is skipped, even though the helper removes
        // last_refresh_date before each delivery. So the once-a-day skip does not rest on that
        // key.
        assertTrue(redraws(null, new Intent(Intent.ACTION_TIME_CHANGED)));
        assertFalse(redraws(null, new Intent(Intent.ACTION_TIME_CHANGED)));
    }
}
