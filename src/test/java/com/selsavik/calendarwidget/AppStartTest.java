/*
 * Relies on Robolectric creating the manifest's application before the test body, so the test only
 * inspects the effects of its startup and starts nothing by hand.
 */
package com.selsavik.calendarwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.selsavik.calendarwidget.f02_receivers.DeviceStateReceiver;
import com.selsavik.calendarwidget.f02_receivers.ProviderChangedReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.Calendar;
import java.util.List;

/** Job 1: the application registers its two receivers and schedules the 00:00:30 alarm. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startRegistersReceiversAndSchedulesMidnightAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        // Fails when the manifest names some other application class.
        assertTrue(app instanceof MyApplication);

        List<ShadowApplication.Wrapper> receivers = shadowOf(app).getRegisteredReceivers();
        boolean device = false, provider = false;
        for (ShadowApplication.Wrapper w : receivers) {
            // The |= keeps any earlier match, so the order and number of registered receivers do
            // not matter.
            device |= w.broadcastReceiver instanceof DeviceStateReceiver && w.intentFilter.hasAction(Intent.ACTION_USER_PRESENT);
            // Only the ProviderChangedReceiver whose filter carries the calendar events authority
            // counts.
            provider |= w.broadcastReceiver instanceof ProviderChangedReceiver && w.intentFilter.hasDataAuthority(android.net.Uri.parse("content://com.android.calendar/events"));
        }
        assertTrue(device);
        assertTrue(provider);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Null means startup scheduled no alarm at all.
        assertNotNull(alarm);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // Hour and second are checked but not the minute; the future check rules out an alarm left
        // at today's already-past time.
        assertEquals(0, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.SECOND));
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
    }
}
