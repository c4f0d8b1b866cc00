/*
 * Opens ActivityEventsList for widget 7 with the same extras the provider sends. The tests check
 * the header, the row texts and colours, which preferences change them, and which screen each
 * button starts. Sample lines are loaded per test through CalendarFixture. In them the third event
 * field is the day offset from today, as the assertions show: -1 events appear only when offset -1
 * is opened. Per-widget settings use the _7 suffix that matches the widget id.
 */
package com.selsavik.calendarwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Job 8: the day popup ActivityEventsList, started as the provider starts it on a grid day click. */
@RunWith(RobolectricTestRunner.class)
public class DayPopupTest {

    /**
     * Common prefix of the provider's extra names.
     */
    static final String X = "com.selsavik.calendarwidget.";

    /** The provider's intent for the day today + offset of widget 7. */
    static Intent dayIntent(Application app, Class<?> target, int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        // The month stays Calendar's zero-based value, as WidgetIntents.dayIntent sends it.
        Bundle b = new Bundle();
        b.putInt("widget_id", 7);
        return new Intent(app, target).putExtras(b).putExtra(X + "EXTRA_YEAR", c.get(Calendar.YEAR))
                .putExtra(X + "EXTRA_MONTH", c.get(Calendar.MONTH)).putExtra(X + "EXTRA_DATE", c.get(Calendar.DATE));
    }

    /** Each row as "title time repeat". */
    static List<String> rows(View root) {
        ViewGroup rv = root.findViewById(R.id.rvAnimals);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View r = rv.getChildAt(i);
            // Empty views still add their space, so a row without a repeat ends in a space, as in
            // "Review (14:00) ".
            out.add(text(r, R.id.tvEventName) + " " + text(r, R.id.tv_time_only) + " " + text(r, R.id.rrule_textview));
        }
        return out;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static Activity open(Application app, int offset) {
        // setup() runs create, start and resume, so the views are filled when it returns.
        return Robolectric.buildActivity(ActivityEventsList.class, dayIntent(app, ActivityEventsList.class, offset)).setup().get();
    }

    static String day(int offset, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        // Uses the default locale and zone, so the expected text depends on them just as the shown
        // one does.
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    @Test
    public void listsTheChosenDayWithColoursAndOpensAClickedEvent() {
        Application app = CalendarFixture.withEvents("calendar|Home|#8043A047|a", "calendar|Work|#FF1E88E5|b",
                "event|Home|0|all-day||Offsite||", "event|Work|0|10:00|10:30|Sync||FREQ=WEEKLY",
                "event|Home|0|14:00|15:00|Review||", "event|Home|-1|18:00|19:00|Dentist||");
        Activity a = open(app, 0);

        View root = a.findViewById(android.R.id.content);
        assertEquals(day(0, "d MMMM yyyy"), text(root, R.id.form1_btn_cheader_caption));
        // All-day events come first, then the rest by start time; Dentist is on day -1 and not
        // listed.
        assertEquals(Arrays.asList("Offsite (all day) ", "Sync (10:00) w", "Review (14:00) "), rows(root));
        // the calendar's colour, made opaque, tints each row
        int[] colours = {0xFF43A047, 0xFF1E88E5, 0xFF43A047};
        ViewGroup rv = a.findViewById(R.id.rvAnimals);
        for (int i = 0; i < 3; i++) {
            // A filter with the same colour and mode equals the one the activity set, so the
            // assertion compares by value.
            PorterDuffColorFilter f = new PorterDuffColorFilter(colours[i], PorterDuff.Mode.SRC_ATOP);
            assertEquals(f, ((ImageView) rv.getChildAt(i).findViewById(R.id.list_icon)).getColorFilter());
            assertEquals(f, ((ImageView) rv.getChildAt(i).findViewById(R.id.list_item_background_rounded)).getColorFilter());
        }

        // Row 1 is Sync, the second event line, and the expected event id 2 matches that order.
        rv.getChildAt(1).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI + "/2", view.getDataString());
    }

    @Test
    public void widgetSettingsShowWeekdayAnd12HourTimes() {
        Application app = CalendarFixture.withEvents("calendar|Home|#FF43A047|a", "event|Home|1|14:00|15:00|Review||");
        // commit() writes at once, before the activity reads the settings.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("grid_show_day_of_week_in_popup_header_7", true)
                .putBoolean("am_pm_time_format_7", true).commit();
        View root = open(app, 1).findViewById(android.R.id.content);
        // With the weekday setting the header gains the EEEE prefix, and the 12-hour format turns
        // 14:00 into 2:00 PM.
        assertEquals(day(1, "EEEE, d MMMM yyyy"), text(root, R.id.form1_btn_cheader_caption));
        assertEquals(Arrays.asList("Review (2:00 PM) "), rows(root));
    }

    @Test
    public void hidingPastEventsAppliesToTodaysEndedTimedEventsOnly() throws InterruptedException {
        WidgetHost.pastMinuteOne(); // Late, ending 23:59, has not ended before the day does
        Application app = CalendarFixture.withEvents("calendar|Home|#FF43A047|a", "event|Home|0|all-day||Offsite||",
                "event|Home|0|00:00|00:01|Early||", "event|Home|0|23:58|23:59|Late||", "event|Home|-1|00:00|00:01|Old||");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("hide_events_before_now__day_7", true).commit();
        // Early ended at 00:01 and is hidden; the all-day Offsite and the still running Late stay.
        assertEquals(Arrays.asList("Offsite (all day) ", "Late (23:58) "), rows(open(app, 0).findViewById(android.R.id.content)));
        // on another day nothing is hidden
        assertEquals(Arrays.asList("Old (00:00) "), rows(open(app, -1).findViewById(android.R.id.content)));
    }

    @Test
    public void buttonsOpenTheirScreenAtThreePmOfTheDayAndClose() {
        Application app = CalendarFixture.withEvents("calendar|Home|#FF43A047|a");
        String time = CalendarContract.CONTENT_URI + "/time/";
        int[] ids = {R.id.form1_btn_close, R.id.form1_agenda_plus, R.id.form1_agenda_app, R.id.form1_btn_cheader_caption, R.id.form1_image_view_spec};
        // A new activity for each button, because each click finishes the one it was made on.
        for (int id : ids) {
            Activity a = open(app, 2);
            a.findViewById(id).performClick();
            // Every button closes the popup, whether or not it starts something.
            assertTrue(a.isFinishing());
            Intent started = shadowOf(app).getNextStartedActivity();
            if (id == R.id.form1_btn_close) {
                // Close starts nothing, so no started activity is queued.
                assertEquals(null, started);
            } else if (id == R.id.form1_agenda_plus) {
                assertEquals(Intent.ACTION_INSERT, started.getAction());
                // The new event starts at 15:00 of the opened day, offset 2.
                assertThreePm(started.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
            } else if (id == R.id.form1_image_view_spec) {
                assertEquals(AppWidgetConfigureActivity.class.getName(), started.getComponent().getClassName());
                // The settings button opens the configuration of the same widget, 7.
                assertEquals(7, started.getIntExtra("widget_id", 0));
            } else {
                assertTrue(started.getDataString().startsWith(time));
                // The remaining two buttons, calendar app and header caption, open the calendar's
                // time URI, and the millis after the prefix must fall at 15:00.
                assertThreePm(Long.parseLong(started.getDataString().substring(time.length())));
            }
        }
    }

    static void assertThreePm(long millis) {
        // Compared at minute precision in the default zone, so seconds and milliseconds are
        // ignored.
        assertEquals(day(2, "yyyy-MM-dd") + " 15:00", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis)));
    }

    @Test
    public void settingsButtonIsHiddenInPremiumOnly() {
        Application app = CalendarFixture.withEvents("calendar|Home|#FF43A047|a");
        // Visible by default and hidden once prefParam is "1"; each new activity reads the changed
        // value.
        assertEquals(View.VISIBLE, open(app, 0).findViewById(R.id.form1_image_view_spec).getVisibility());
        app.getSharedPreferences("prefs5", 0).edit().putString("prefParam", "1").commit();
        assertEquals(View.GONE, open(app, 0).findViewById(R.id.form1_image_view_spec).getVisibility());
    }
}
