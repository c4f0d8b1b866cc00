package com.selsavik.calendarwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.selsavik.calendarwidget.f01_my_classes.CalendarFilter;
import com.selsavik.calendarwidget.f01_my_classes.PageRegistry;
import com.selsavik.calendarwidget.f01_my_classes.WidgetRegistry;
import com.selsavik.calendarwidget.f01_my_classes.WidgetRegistry2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Test host: plays the launcher's and the system's part for widget 7 of CalendarWidgetProvider. */
final class WidgetHost {
    static final int ID = 7;
    static final String X = "com.selsavik.calendarwidget.";

    /**
     * The system's side of AppWidgetManager beyond Robolectric's: an id that is not bound is ignored,
     * views null (the provider clears before it sets) keep the shown view until the next ones, and a
     * partial update is applied onto the shown view and counted.
     */
    @Implements(AppWidgetManager.class)
    public static class Launcher extends ShadowAppWidgetManager {
        static int partialUpdates;

        @Implementation
        protected void updateAppWidget(int appWidgetId, RemoteViews views) {
            if (views != null && appWidgetId == ID) super.updateAppWidget(appWidgetId, views);
        }

        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            partialUpdates++;
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }

    /** Binds widget 7 of the given type in a fresh process state and sends APPWIDGET_UPDATE as the system does. */
    static View add(Application app, int type) {
        WidgetRegistry.links.clear();
        WidgetRegistry2.widgetEntries.clear();
        PageRegistry.pageList.clear();
        CalendarFilter.filterLoaded = false;
        CalendarWidgetRenderer.initialized = false;
        Launcher.partialUpdates = 0;
        prefs(app).putString("widget_type_" + ID, Integer.toString(type)).commit();
        ComponentName provider = new ComponentName(app, CalendarWidgetProvider.class);
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(ID, provider);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{ID}));
        return idle(app);
    }

    static android.content.SharedPreferences.Editor prefs(Application app) {
        return PreferenceManager.getDefaultSharedPreferences(app).edit();
    }

    static View idle(Application app) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(ID);
    }

    /** A tap on the shown widget's view: its PendingIntent is sent, then the main looper runs. */
    static View click(Application app, int viewId) {
        return click(app, idle(app).findViewById(viewId));
    }

    static View click(Application app, View view) {
        view.performClick();
        return idle(app);
    }

    /** The list as a launcher binds it: each row's visible texts joined by " | ". */
    static List<View> rows(Application app) {
        Intent intent = new Intent(app, f22_WidgetServiceSimple.class).putExtra("widgetId", ID);
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(f22_WidgetServiceSimple.class, intent)
                .create().get().onGetViewFactory(intent);
        factory.onCreate();
        factory.onDataSetChanged();
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < factory.getCount(); i++) {
            rows.add(factory.getViewAt(i).apply(app, new FrameLayout(app)));
        }
        return rows;
    }

    static List<String> list(Application app) {
        List<String> out = new ArrayList<String>();
        for (View row : rows(app)) {
            out.add(texts(row, new StringBuilder()).toString());
        }
        return out;
    }

    private static StringBuilder texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Today + offset days at 00:00. */
    static Calendar day(int offset) {
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0, 0);
        c.add(Calendar.DATE, offset);
        return c;
    }
}
