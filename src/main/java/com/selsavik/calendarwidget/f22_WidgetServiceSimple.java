/*
 * Hands each widget list request a CalendarRemoteViewsFactory built for the intent's widgetId
 * extra, or 0 when that extra is absent.
 */
package com.selsavik.calendarwidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class f22_WidgetServiceSimple extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // create the list factory for this widget
        int widgetID = intent.getIntExtra("widgetId", 0);
        return (new CalendarRemoteViewsFactory(this, null, widgetID));
    }

}
