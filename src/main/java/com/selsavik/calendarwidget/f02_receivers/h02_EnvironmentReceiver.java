/*
 * Handles provider-change, time-change and the custom ACTION_MY_REFRESH broadcasts, each of which
 * can lead to a widget refresh or a full update. A provider change refreshes unless
 * shouldSkipUpdate says to skip. A time change acts only when today's date key differs from the
 * one stored in last_refresh_file, and then also checks shouldSkipUpdate. The custom refresh
 * always updates and logs device details. The date-change, user-present and screen-on branches,
 * and the service-running check, do nothing.
 */
package com.selsavik.calendarwidget.f02_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.selsavik.calendarwidget.CalendarWidgetProvider;
import com.selsavik.calendarwidget.f01_my_classes.CalendarUtils;
import com.selsavik.calendarwidget.f22_WidgetServiceSimple;

import java.util.Calendar;

public class h02_EnvironmentReceiver extends BroadcastReceiver  {
    //ПРИНИМАЕТ ИНТЕНТЫ ~ ИЗМЕНЕНИЕ ВРЕМЕНИ, ДАТЫ, КАЛЕНДАРЯ(!!!), ЭКРАНА(ВКЛ)
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();


        if (action.equals(Intent.ACTION_DATE_CHANGED)) {
        }

        if (action.equals(Intent.ACTION_PROVIDER_CHANGED)) {
            // Unlike the time-change branch, a skipped provider change is not recorded with
            // markUpdateSkipped.
            if (!CalendarUtils.shouldSkipUpdate(context)) {
                CalendarUtils.log(5, action + "(screen_on h02_Env_trigger_ProviderChanged)", context);
                CalendarWidgetProvider.refreshWidgets(context, "trigger_ProviderChanged");
            }
        }

        if (action.equals(Intent.ACTION_USER_PRESENT)) {                                                // USER_PRESENT - пользователь вступил во владение телефоном
        }

        if (action.equals(Intent.ACTION_SCREEN_ON)) {                                                   // приходит когда нажимают power btn & появляется экран

        }


        if (action.equals(Intent.ACTION_TIME_CHANGED)) {
            CalendarUtils.log(3, action + "(PREDV_h02_Env)", context);
            SharedPreferences prefs = context.getSharedPreferences("last_refresh_file", Context.MODE_PRIVATE);
            String lastRefreshDate = prefs.getString("last_refresh_date_screen_on", "");

            String currDate = CalendarUtils.formatDateKey(Calendar.getInstance());
            // Goes on only when the stored string differs from today's key; if the stored date
            // equals today's key, the time change is ignored, with no log and no update.
            if (lastRefreshDate.equals(currDate) == false) {                                             //защита от частых вызовов
                CalendarUtils.log(5, "%%%%%%%%%%%%%%%%%%Intent.ACTION_TIME_CHANGED", context);

                if (!CalendarUtils.shouldSkipUpdate(context)) {
                    CalendarUtils.log(3, action + "(FIRE_h02_Env)", context);
                    // This branch calls updateAllWidgets, while the provider-change branch calls
                    // refreshWidgets.
                    CalendarWidgetProvider.updateAllWidgets(context, "TIME_SET");
                } else {
                    CalendarUtils.markUpdateSkipped(context);
                }

            }
        }


        Calendar calendar_now = Calendar.getInstance();

        if (CalendarUtils.isServiceRunning(context, f22_WidgetServiceSimple.class)) {
        }

        // The custom refresh skips both the shouldSkipUpdate check and the stored-date check, so
        // every such broadcast triggers a full update.
        if (action.equals("com.selsavik.calendarwidget.ACTION_MY_REFRESH")) {
            CalendarUtils.showMessage(1, "rec: " + action, context, "no_color", 200, 0);
            CalendarUtils.log(3, action + "(h02_Env)", context);
            String deviceInfo = " manuf: " + Build.MANUFACTURER.trim() + ";\n model: " + Build.MODEL.trim() + ";\n sdk_int: "
                    + Integer.toString(Build.VERSION.SDK_INT).trim() + ";\n release: " + Build.VERSION.RELEASE.trim()
                    + ";\n brand: " + Build.BRAND.trim();
            // On API 24 (N) and later, the country comes from the first locale in the configured
            // list; before that, it comes from the single locale field. With a null context it
            // logs "notFind".
            Log.d("manuf_test",
                    deviceInfo + ";country=" + (context != null
                    ? Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? context.getResources().getConfiguration().getLocales().get(0).getCountry()
                    : context.getResources().getConfiguration().locale.getCountry() : "notFind"));
            CalendarWidgetProvider.updateAllWidgets(context, "ACTION_MY_REFRESH");
        }
    }
}
