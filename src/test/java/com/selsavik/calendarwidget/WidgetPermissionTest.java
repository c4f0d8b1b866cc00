package com.selsavik.calendarwidget;

import static com.selsavik.calendarwidget.WidgetHost.ID;
import static com.selsavik.calendarwidget.WidgetHost.add;
import static com.selsavik.calendarwidget.WidgetHost.click;
import static com.selsavik.calendarwidget.WidgetHost.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.selsavik.calendarwidget.f01_my_classes.CalendarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** Job 2: a widget without READ_CALENDAR asks for it; its text and settings button open the settings, refresh redraws. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.Launcher.class)
public class WidgetPermissionTest {

    @Test
    public void asksForThePermissionOpensSettingsAndRefreshDrawsOnceGranted() {
        Application app = CalendarFixture.withEvents("calendar|Home|#FF43A047|a", "event|Home|0|10:00|11:00|Sync||");
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR);
        View widget = add(app, 1);
        assertEquals(app.getString(R.string.need_permission), text(widget, R.id.textview_need_permission));

        for (int id : new int[]{R.id.textview_need_permission, R.id.settings_button}) {
            widget = click(app, id);
            Intent settings = shadowOf(app).getNextStartedActivity();
            assertEquals(AppWidgetConfigureActivity.class.getName(), settings.getComponent().getClassName());
            assertEquals(ID, settings.getIntExtra("widget_id", 0));
            assertEquals(app.getString(R.string.need_permission), text(widget, R.id.textview_need_permission));
        }

        // granted in the system settings, then refresh (h02_EnvironmentReceiver) redraws the calendar
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        widget = click(app, R.id.agenda_my_refresh);
        assertEquals(CalendarUtils.formatMonthYear(Calendar.getInstance()), text(widget, R.id.month_year_label));
    }
}
