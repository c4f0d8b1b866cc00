/*
 * Reacts to device broadcasts. When the user is present it always refreshes the widgets and shows
 * a message. On a date change it refreshes only if CalendarUtils.shouldSkipUpdate returns false;
 * otherwise it records the skip with markUpdateSkipped. The screen-on and user-unlocked actions
 * are matched but do nothing.
 */
package com.selsavik.calendarwidget.f02_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selsavik.calendarwidget.CalendarWidgetProvider;
import com.selsavik.calendarwidget.f01_my_classes.CalendarUtils;

public class DeviceStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Unlike the date-change branch below, this refresh is not gated by shouldSkipUpdate.
        if (action.equals(Intent.ACTION_USER_PRESENT)) {                                            // USER_PRESENT - пользователь вступил во владение телефоном
            CalendarUtils.log(5, action + "ACTION_USER_PRESENT(*predv*h03_App)", context);
            CalendarWidgetProvider.refreshWidgets(context, "trigger_UserPresend");
            CalendarUtils.showMessage(1, "APP!: " + action, context, "green", 300, 0);

        }

        if (action.equals(Intent.ACTION_SCREEN_ON)) {                                                  // приходит когда нажимают power btn & появляется экран

        }

        if (action.equals(Intent.ACTION_DATE_CHANGED)) {
            CalendarUtils.log(5, "%%%%%%%%%%%%%%%%%%Intent.ACTION_DATE_CHANGED", context);
            // Exactly one of the two paths runs: refresh with a message, or mark the update as
            // skipped.
            if (!CalendarUtils.shouldSkipUpdate(context)) {
                CalendarWidgetProvider.refreshWidgets(context, "trigger_DateChanged");
                CalendarUtils.showMessage(1, "APP!: " + action, context, "purple", 400, 0);
            } else {
                CalendarUtils.markUpdateSkipped(context);
            }
        }

        if (action.equals(Intent.ACTION_USER_UNLOCKED)) {

        }

    }
}
