/*
 * Shows the settings of the widget whose id arrives in the intent. When the screen is left, it
 * pushes the changed calendar filter and colours to that widget and redraws every widget.
 */
package com.selsavik.calendarwidget;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selsavik.calendarwidget.f01_my_classes.CalendarFilter;

/**
 * The settings screen of one widget, started with the extra "widget_id". The settings are
 * framework preferences, so the fragment goes through the framework fragment manager.
 */
public class AppWidgetConfigureActivity extends AppCompatActivity {

    private int widgetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives id 0.
        widgetId = getIntent().getIntExtra("widget_id", 0);
        // On recreation the framework restores the fragment itself, so adding it again here would
        // stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, CalendarWidgetSettingsFragment.newInstance(widgetId))
                    .commit();
        }
    }

    // Leaving the screen hands the new settings to the widgets.
    @Override
    protected void onPause() {
        super.onPause();
        // the calendar choices are read again before the redraw
        CalendarFilter.filterLoaded = false;
        CalendarFilter.refreshCalendarFilter(this);
        WidgetColorPrefs.applyWidgetColors(this, widgetId);
        // Runs last so the redraw sees both the refreshed filter and the colours applied just
        // above.
        CalendarWidgetProvider.updateAllWidgets(this, "settings");
    }
}
