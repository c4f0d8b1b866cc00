/*
 * Drives widget 7 through the system's lifecycle broadcasts with WidgetHost and checks what the
 * provider draws and stores. One test starts without READ_CALENDAR, follows the permission
 * screen's buttons to the configure activity and draws the month once the permission is granted.
 * The others resize the widget across the wide threshold and delete it, reading the per-widget
 * preference file that each step leaves.
 */
package com.selsavik.calendarwidget;

import static com.selsavik.calendarwidget.WidgetHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selsavik.calendarwidget.f01_my_classes.CalendarConstants;
import com.selsavik.calendarwidget.f01_my_classes.CalendarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Calendar;

/** Jobs 2 and 13: a widget without READ_CALENDAR; resizing and deleting a widget. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.Launcher.class)
public class WidgetLifecycleTest {

    @Test
    public void withoutThePermissionAsksForItOpensSettingsAndRefreshDrawsOnceGranted() {
        Application app = CalendarFixture.withEvents(HOME, "event|Home|0|10:00|11:00|Sync||");
        // Denied before add(), so the first draw is the permission screen.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR);
        View widget = add(app, 1);
        // Both the message and the settings button open the configure activity for widget 7; the
        // message is checked on each pass, so the first tap must leave the permission screen in
        // place.
        for (int id : new int[]{R.id.textview_need_permission, R.id.settings_button}) {
            assertEquals(app.getString(R.string.need_permission), text(widget, R.id.textview_need_permission));
            widget = click(app, id);
            // getNextStartedActivity takes the activity off the queue, so the second pass sees
            // only the second tap's start.
            Intent settings = shadowOf(app).getNextStartedActivity();
            assertEquals(AppWidgetConfigureActivity.class.getName(), settings.getComponent().getClassName());
            assertEquals(ID, settings.getIntExtra("widget_id", 0));
        }
        // refresh (h02_EnvironmentReceiver) keeps asking until it is granted in the system settings
        widget = click(app, R.id.agenda_my_refresh);
        assertEquals(app.getString(R.string.need_permission), text(widget, R.id.textview_need_permission));
        // Granting alone redraws nothing; only the next refresh tap shows the month.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        widget = click(app, R.id.agenda_my_refresh);
        assertEquals(CalendarUtils.formatMonthYear(Calendar.getInstance()), text(widget, R.id.month_year_label));
        // Today's marker in a grid that starts on Sunday.
        assertEquals(true, shown(widget, CalendarConstants.cellImageIds, index(0, Calendar.SUNDAY)));
        // One row for today's event, then the row for a new event.
        assertEquals(Arrays.asList(item(0, "10:00", "Sync"), app.getString(R.string.new_event)), list(app));
    }

    /**
     * The widget's own preference file; mode 0 is MODE_PRIVATE.
     */
    static android.content.SharedPreferences widgetPrefs(Application app, int id) {
        return app.getSharedPreferences(X + "PREF_NUM_" + id, 0);
    }

    /** As the system resizes: the options stored, then the provider told. */
    static View resize(Application app, int minWidth) {
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, minWidth);
        // Options are stored before the broadcast, in the order the system uses, so the provider
        // finds the new width whichever source it reads.
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(ID, options);
        return send(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
    }

    @Test
    public void resizeStoresWhetherWiderThanTheMinimumAndRedraws() {
        Application app = CalendarFixture.withEvents(HOME);
        int wide = app.getResources().getInteger(R.integer.minimum_wide_width);
        add(app, 1);
        // Set after add(), so the select-now button can only come from the redraw that the resize
        // causes.
        prefs(app).putBoolean("show_select_now_button_" + ID, true).commit();
        assertEquals(View.VISIBLE, resize(app, wide + 1).findViewById(R.id.widget_month_select_now).getVisibility());
        assertEquals(true, widgetPrefs(app, ID).getBoolean("is_wide", false));
        // Exactly the minimum is not wide: the stored value turns false, so the threshold is
        // strictly greater.
        resize(app, wide);
        // Default true, so a passing check proves false was stored.
        assertEquals(false, widgetPrefs(app, ID).getBoolean("is_wide", true));
    }

    @Test
    public void deletingAWidgetClearsItsOwnPreferencesOnly() {
        Application app = CalendarFixture.withEvents(HOME);
        add(app, 1);
        // A neighbour's file, which the delete for ID must leave alone.
        widgetPrefs(app, ID + 1).edit().putBoolean("is_wide", true).commit();
        // Proves there was something to clear before the delete.
        assertTrue(widgetPrefs(app, ID).contains("today_str"));
        send(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID));
        assertTrue(widgetPrefs(app, ID).getAll().isEmpty());
        assertTrue(widgetPrefs(app, ID + 1).getBoolean("is_wide", false));
    }
}
