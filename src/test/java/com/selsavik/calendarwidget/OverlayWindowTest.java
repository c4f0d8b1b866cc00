/*
 * Drives my_window_service directly with the day intent that the provider builds on a grid click,
 * plus widget id 7, and checks the overlay window it adds. start builds that intent for a day
 * offset. windows runs the main looper first, so that posted adds and removes are done, then lists
 * the views the window manager holds. A service instance can be started again after its window
 * closes, and each start opens a new window. Every way of closing also leaves the foreground
 * state.
 */
package com.selsavik.calendarwidget;

import static com.selsavik.calendarwidget.DayPopupTest.X;
import static com.selsavik.calendarwidget.DayPopupTest.dayIntent;
import static com.selsavik.calendarwidget.DayPopupTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.List;

/** Job 9: the overlay my_window_service, started as the provider starts it on a grid day click. */
@RunWith(RobolectricTestRunner.class)
public class OverlayWindowTest {

    static Intent start(Application app, int offset) {
        return dayIntent(app, my_window_service.class, offset).putExtra(X + "EXTRA_WIDGET_ID", 7);
    }

    static List<View> windows(Context service) {
        // Without idling, a window added or removed by a posted task would not yet show in the
        // list.
        ShadowLooper.idleMainLooper();
        return ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void showsTheDayInAForegroundOverlayThatBackCloses() {
        Application app = CalendarFixture.withEvents("calendar|Home|#FF43A047|a", "event|Home|0|all-day||Offsite||",
                "event|Home|0|10:00|10:30|Sync||FREQ=WEEKLY", "event|Home|1|09:00|10:00|Later||");
        // Starting with start id 1 puts the service in the foreground with the notification read
        // below.
        my_window_service s = Robolectric.buildService(my_window_service.class, start(app, 0)).create().startCommand(0, 1).get();
        ShadowService shadow = shadowOf(s);
        Notification n = shadow.getLastForegroundNotification();
        assertEquals("Agenda list is running in background", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        List<View> views = windows(s);
        assertEquals(1, views.size());
        // Only offset 0 events are listed: Later, on day 1, is left out, and the weekly Sync ends
        // in "w".
        assertEquals(Arrays.asList("Offsite (all day) ", "Sync (10:00) w"), rows(views.get(0)));

        // A back key sent to the window's root view must close it and end the foreground state.
        views.get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(windows(s).isEmpty());
        assertTrue(shadow.isForegroundStopped());
    }

    @Test
    public void eachButtonAndRowClosesTheWindowAndTheNextStartReopensIt() {
        Application app = CalendarFixture.withEvents("calendar|Home|#FF43A047|a", "event|Home|1|09:00|10:00|Later||");
        // The service is created once, and each loop pass restarts it with the next start id to
        // reopen the window.
        ServiceController<my_window_service> c = Robolectric.buildService(my_window_service.class, start(app, 1)).create();
        int[] ids = {R.id.form1_btn_close, R.id.form1_agenda_plus, R.id.form1_agenda_app, R.id.form1_btn_cheader_caption,
                R.id.form1_image_view_spec, R.id.rvAnimals};
        String ev = CalendarContract.Events.CONTENT_URI.toString();
        // Each entry pairs with the id at the same index, and null means no activity. The time
        // URIs are matched as prefixes because a time value follows them.
        String[] opened = {null, Intent.ACTION_INSERT + " " + ev, Intent.ACTION_VIEW + " " + CalendarContract.CONTENT_URI + "/time/",
                Intent.ACTION_VIEW + " " + CalendarContract.CONTENT_URI + "/time/", null, Intent.ACTION_VIEW + " " + ev + "/1"};
        for (int i = 0; i < ids.length; i++) {
            c.startCommand(0, i + 1);
            View window = windows(c.get()).get(0);
            assertEquals(Arrays.asList("Later (09:00) "), rows(window));
            // rvAnimals is a list, so its first row, the Later event, is clicked rather than the
            // list itself.
            View button = window.findViewById(ids[i]);
            (ids[i] == R.id.rvAnimals ? ((ViewGroup) button).getChildAt(0) : button).performClick();
            assertTrue(windows(c.get()).isEmpty());
            assertTrue(shadowOf(c.get()).isForegroundStopped());
            Intent started = shadowOf(app).getNextStartedActivity();
            if (ids[i] == R.id.form1_image_view_spec) {
                // The settings button opens AppWidgetConfigureActivity for widget 7, the id that
                // start put in.
                assertEquals(AppWidgetConfigureActivity.class.getName(), started.getComponent().getClassName());
                assertEquals(7, started.getIntExtra("widget_id", 0));
            } else if (opened[i] == null) {
                assertEquals(null, started);
            } else {
                assertTrue(opened[i], (started.getAction() + " " + started.getDataString()).startsWith(opened[i]));
                // An activity started from a service needs FLAG_ACTIVITY_NEW_TASK.
                assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            }
        }
    }

    @Test
    public void premiumHidesTheSettingsButtonAndDestroyRemovesAnOpenWindow() {
        Application app = CalendarFixture.withEvents("calendar|Home|#FF43A047|a");
        // prefParam "1" is stored before the service starts, so the window is built with the
        // settings button gone.
        app.getSharedPreferences("prefs5", 0).edit().putString("prefParam", "1").commit();
        ServiceController<my_window_service> c = Robolectric.buildService(my_window_service.class, start(app, 0)).create().startCommand(0, 1);
        assertEquals(View.GONE, windows(c.get()).get(0).findViewById(R.id.form1_image_view_spec).getVisibility());
        // Destroying the service while its window is open must remove that window.
        c.destroy();
        assertTrue(windows(c.get()).isEmpty());
    }
}
