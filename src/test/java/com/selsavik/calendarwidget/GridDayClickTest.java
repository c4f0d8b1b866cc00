/*
 * Checks what a click on a grid day starts, for each events_window_type. clickDayAfterTomorrow
 * stores the type, adds a type 4 widget, clicks its third cell and confirms that the cell is
 * marked. Each test then takes what the click started off the Robolectric queues of the
 * application. Type "2" should start ActivityEventsList and "3" a calendar time URI. Type "1"
 * should start my_window_service, or, without overlay permission, the overlay settings screen plus
 * a toast. assertDay checks the date extras that the popup and the service both carry.
 */
package com.selsavik.calendarwidget;

import static com.selsavik.calendarwidget.WidgetHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Job 7: a grid day click selects the day and opens it as events_window_type says. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.Launcher.class)
public class GridDayClickTest {

    /** A 4x4 grid widget with the window type; the day after tomorrow clicked, and marked. */
    static Application clickDayAfterTomorrow(String windowType) {
        Application app = CalendarFixture.withEvents(HOME);
        // The preference is committed before the widget is added, so the click reads this type.
        prefs(app).putString("events_window_type_" + ID, windowType).commit();
        // Index 2 with 4 columns is the first row's third cell, that is day(2). The clicked day is
        // expected in the TODAY tint, so a selected day is drawn like today.
        assertEquals(TODAY, tint(cell(click(app, cell(add(app, 4), 2, 4)), 2, 4).findViewById(R.id.v7s_day_background_rounded)));
        return app;
    }

    /**
     * Each date field must equal the one of day(2), the cell clicked in clickDayAfterTomorrow.
     */
    static void assertDay(Intent intent) {
        assertEquals(day(2).get(Calendar.YEAR), intent.getIntExtra(X + "EXTRA_YEAR", 0));
        assertEquals(day(2).get(Calendar.MONTH), intent.getIntExtra(X + "EXTRA_MONTH", 0));
        assertEquals(day(2).get(Calendar.DATE), intent.getIntExtra(X + "EXTRA_DATE", 0));
    }

    @Test
    public void opensThePopupOrTheCalendarAppAtThatDay() {
        Application app = clickDayAfterTomorrow("2");
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityEventsList.class.getName(), popup.getComponent().getClassName());
        assertEquals(ID, popup.getIntExtra("widget_id", 0));
        assertDay(popup);

        // The popup was already taken off the queue above, so the next started activity is the one
        // from this second click.
        app = clickDayAfterTomorrow("3");
        Calendar at = day(2);
        at.set(Calendar.HOUR_OF_DAY, 13);
        // The URI ends in a millisecond time. Dividing both sides by 60000 compares whole minutes,
        // so the opened time must be day(2) at 13:00 to the minute, with seconds ignored.
        String time = "content://com.android.calendar/time/", opened = shadowOf(app).getNextStartedActivity().getDataString();
        assertEquals(time, opened.substring(0, time.length()));
        assertEquals(at.getTimeInMillis() / 60000, Long.parseLong(opened.substring(time.length())) / 60000);
    }

    @Test
    public void overlayWindowStartsWithThePermissionElseItsSettingsScreenAndAToastOpen() {
        ShadowSettings.setCanDrawOverlays(true);
        Application app = clickDayAfterTomorrow("1");
        Intent window = shadowOf(app).getNextStartedService();
        assertEquals(my_window_service.class.getName(), window.getComponent().getClassName());
        assertEquals(ID, window.getIntExtra(X + "EXTRA_WIDGET_ID", 0));
        assertDay(window);
        // The service must start alone, with no activity beside it.
        assertNull(shadowOf(app).getNextStartedActivity());

        ShadowSettings.setCanDrawOverlays(false);
        app = clickDayAfterTomorrow("1");
        // Without the permission the same click starts no service at all.
        assertNull(shadowOf(app).getNextStartedService());
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertEquals("permit drawing over other apps to show events in window.", ShadowToast.getTextOfLatestToast());
    }
}
