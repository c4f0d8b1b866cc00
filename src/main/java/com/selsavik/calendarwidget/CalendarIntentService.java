package com.selsavik.calendarwidget;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

/**
 * Only logs its creation. Each intent is ignored on the worker thread, and the service stops
 * itself once the queue is empty.
 */
public class CalendarIntentService extends IntentService {

    private final String logTag = "IntentService29";

    public CalendarIntentService() {
        // you must provide a custom name inside the constructor
        super("myname");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(logTag, "onCreate");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // nothing to do
    }

}
