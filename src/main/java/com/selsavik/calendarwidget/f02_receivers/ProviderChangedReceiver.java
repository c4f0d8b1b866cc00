/*
 * Refreshes the widgets for any broadcast it receives, without checking which action came in,
 * unless CalendarUtils.shouldSkipUpdate returns true; in that case it records the skip with
 * markUpdateSkipped. The action is used only in the message text.
 */
package com.selsavik.calendarwidget.f02_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selsavik.calendarwidget.CalendarWidgetProvider;
import com.selsavik.calendarwidget.f01_my_classes.CalendarUtils;

public class ProviderChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {

        String action = intent.getAction();
        if (!CalendarUtils.shouldSkipUpdate(context)) {
            CalendarUtils.log(5, "-------h07_CalendarReceiver", context);
            CalendarWidgetProvider.refreshWidgets(context, "trigger_ProviderChanged");
            CalendarUtils.showMessage(1, "APP!: " + action, context, "green", 300, 0);
        } else {
            CalendarUtils.markUpdateSkipped(context);
        }

    }



}
