/*
 * Application entry point that keeps a static reference to itself for getAppContext. On creation
 * it registers runtime receivers for screen, unlock and date events and for calendar provider
 * changes, then schedules the alarm.
 */
package com.selsavik.calendarwidget;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.selsavik.calendarwidget.f01_my_classes.ErrorReporter;
import com.selsavik.calendarwidget.f02_receivers.DeviceStateReceiver;
import com.selsavik.calendarwidget.f02_receivers.ProviderChangedReceiver;
import com.selsavik.calendarwidget.f02_receivers.h08_AlarmReceiver;

public class MyApplication extends Application {
    private static MyApplication instance;

    public static Context getAppContext() {
        // Returns null until onCreate has run.
        return instance;
    }
    @Override
    public void onCreate() {
        instance = this;
        Log.d("signature=", "signature=" + ErrorReporter.getAppSignatureHash(instance));	//определеяем хеш цифровой подписи
        setTheme(R.style.Theme1);
        Context context = getApplicationContext();
        //BroadCast -----------------------------------------------------------------------------------
        IntentFilter filter2 = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter2.addAction(Intent.ACTION_USER_PRESENT);
        filter2.addAction(Intent.ACTION_USER_UNLOCKED);
        filter2.addAction(Intent.ACTION_DATE_CHANGED);
        context.registerReceiver(new DeviceStateReceiver(),filter2);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PROVIDER_CHANGED);
        // Matches only content URIs with the calendar provider's authority; the null port matches
        // any port.
        filter.addDataScheme("content");
        filter.addDataAuthority(android.provider.CalendarContract.AUTHORITY, null);
        registerReceiver(new ProviderChangedReceiver(), filter);

        //запустить Alarm
        h08_AlarmReceiver.scheduleAlarm(context);

        super.onCreate();
    }
}
