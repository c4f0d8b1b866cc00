/*
 * Test helpers that stand in for the launcher and the system around widget 7 of
 * CalendarWidgetProvider under Robolectric. add() resets the static registries and flags, stores
 * the widget type, binds the id and sends APPWIDGET_UPDATE. Later broadcasts and clicks go through
 * send() and click(), which run the main looper and return the view the Launcher shadow holds for
 * id 7. rows() and list() bind the list service's rows the way a launcher does. The date helpers
 * (day, firstCell, index, item) compute the cells, headers and list texts the tests expect for
 * today's date.
 */
package com.selsavik.calendarwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.selsavik.calendarwidget.f01_my_classes.CalendarFilter;
import com.selsavik.calendarwidget.f01_my_classes.PageRegistry;
import com.selsavik.calendarwidget.f01_my_classes.WidgetRegistry;
import com.selsavik.calendarwidget.f01_my_classes.LoaderRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Test host: plays the launcher's and the system's part for widget 7 of CalendarWidgetProvider. */
final class WidgetHost {
    /**
     * The single widget id that every helper binds, clicks and reads; per-widget preference keys
     * and files end in it.
     */
    static final int ID = 7;
    /**
     * Prefix of the per-widget preference file names, as in X + "PREF_NUM_" + id.
     */
    static final String X = "com.selsavik.calendarwidget.";
    /**
     * Pipe-separated calendar records that the tests pass to CalendarFixture.withEvents.
     */
    static final String HOME = "calendar|Home|#FF43A047|a", WORK = "calendar|Work|#FF1E88E5|b";
    // the grids' default today background "YB5C56B00" as tint() gives it
    static final String TODAY = "ffc56b00 181";

    /**
     * The system's side beyond Robolectric's: views for another id or null (the provider clears
     * before it sets) leave the shown view; a partial update is applied onto it and counted.
     */
    @Implements(AppWidgetManager.class)
    public static class Launcher extends ShadowAppWidgetManager {
        /**
         * Static, so it survives between tests; add() sets it back to zero.
         */
        static int partialUpdates;

        /**
         * Only non-null views for ID reach the base shadow, so getViewFor(ID) keeps the last full
         * view and is never blanked by a clear or by another id.
         */
        @Implementation
        protected void updateAppWidget(int appWidgetId, RemoteViews views) {
            if (views != null && appWidgetId == ID) super.updateAppWidget(appWidgetId, views);
        }

        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            // Counted before applying, so a partial update that throws is still counted.
            partialUpdates++;
            // reapply merges the partial actions onto the view already shown, so parts the partial
            // update leaves out stay as they were; a full update must have set a view for the id
            // first.
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }

    /** Binds widget 7 of the type in a fresh process's state and sends APPWIDGET_UPDATE as the system does. */
    static View add(Application app, int type) {
        // Registries and flags are static, so without these resets an earlier test's links,
        // entries, pages and loaded state would carry into this one.
        WidgetRegistry.links.clear();
        LoaderRegistry.widgetEntries.clear();
        PageRegistry.pageList.clear();
        CalendarFilter.filterLoaded = false;
        CalendarWidgetRenderer.initialized = false;
        Launcher.partialUpdates = 0;
        // Stored before the update broadcast, so the type is already in place when the provider
        // handles it.
        prefs(app).putString("widget_type_" + ID, Integer.toString(type)).commit();
        ComponentName provider = new ComponentName(app, CalendarWidgetProvider.class);
        // Binding makes id 7 belong to the provider, so the shadow accepts and keeps its views.
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(ID, provider);
        return send(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{ID}));
    }

    /** A system broadcast to the provider; gives the widget's view after it. */
    static View send(Application app, Intent intent) {
        // The explicit component delivers the intent straight to the provider.
        app.sendBroadcast(intent.setComponent(new ComponentName(app, CalendarWidgetProvider.class)));
        // A null view makes click() skip the tap, only run the looper and return the shown view.
        return click(app, (View) null);
    }

    /**
     * Returns an editor; callers must commit() before the value is read.
     */
    static SharedPreferences.Editor prefs(Application app) {
        return PreferenceManager.getDefaultSharedPreferences(app).edit();
    }

    /** A tap on the widget's view: its PendingIntent is sent, then the main looper runs. */
    static View click(Application app, int viewId) {
        // If the id is not in the shown view, findViewById gives null and the call only runs the
        // looper.
        return click(app, shadowOf(AppWidgetManager.getInstance(app)).getViewFor(ID).findViewById(viewId));
    }

    static View click(Application app, View view) {
        // performClick fires the view's PendingIntent; the broadcast it sends is handled only when
        // the looper runs.
        if (view != null) view.performClick();
        // Idling runs the queued work, so the provider's updates land before the view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(ID);
    }

    /** The list's rows, bound as a launcher binds them. */
    static List<View> rows(Application app) {
        Intent intent = new Intent(app, f22_WidgetServiceSimple.class).putExtra("widgetId", ID);
        // Putting the intent's own URI in its data makes intents that differ only in extras
        // compare unequal, as list adapter intents need.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(f22_WidgetServiceSimple.class, intent)
                .create().get().onGetViewFactory(intent);
        // onCreate then onDataSetChanged, as a launcher calls them, so getCount() and getViewAt()
        // see the loaded data.
        factory.onCreate();
        factory.onDataSetChanged();
        List<View> rows = new ArrayList<View>();
        // Each row's RemoteViews is inflated into a throwaway FrameLayout parent.
        for (int i = 0; i < factory.getCount(); i++) rows.add(factory.getViewAt(i).apply(app, new FrameLayout(app)));
        return rows;
    }

    /** Each row's visible texts joined by " | ". */
    static List<String> list(Application app) {
        List<String> out = new ArrayList<String>();
        for (View row : rows(app)) out.add(texts(row, new StringBuilder()).toString());
        return out;
    }

    /**
     * Walks the tree depth first: a view that is not VISIBLE drops its whole subtree, an empty
     * TextView adds nothing, and " | " goes only between texts, so visible "10:00" and "Sync" give
     * "10:00 | Sync".
     */
    private static StringBuilder texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /**
     * The id must be present and be a TextView, or this throws.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Cell i of a 7-column grid is row i / 7, column i % 7; for example i = 10 gives row 1, column
     * 3.
     */
    static boolean shown(View widget, int[][] ids, int i) {
        return widget.findViewById(ids[i / 7][i % 7]).getVisibility() == View.VISIBLE;
    }

    /** Today + offset days at 00:00. */
    static Calendar day(int offset) {
        Calendar c = Calendar.getInstance();
        // Keeps the date and zeroes the time of day; milliseconds are cleared on the next line.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Added after truncation, so the calendar rolls months and years over: the month's last
        // day plus 1 is the 1st of the next.
        c.add(Calendar.DATE, offset);
        return c;
    }

    /** The month grid's first day: the 1st of this month + months, rewound to the week's first day. */
    static Calendar firstCell(int months, int weekStart) {
        Calendar c = day(0);
        // The 1st is set before the months are added, so the 31st cannot roll into a later month.
        c.set(Calendar.DATE, 1);
        c.add(Calendar.MONTH, months);
        while (c.get(Calendar.DAY_OF_WEEK) != weekStart) c.add(Calendar.DATE, -1);
        // If the 1st already falls on weekStart it is returned unchanged; a Wednesday 1st with
        // Sunday start rewinds three days into the previous month.
        return c;
    }

    /** The month grid's cell of today + offset. */
    static int index(int offset, int weekStart) {
        // Rounding the day difference absorbs days of 23 or 25 hours at daylight-saving changes;
        // the 10th, in a month whose 1st is a Wednesday with Sunday start, is cell 3 + 9 = 12.
        return (int) Math.round((day(offset).getTimeInMillis() - firstCell(0, weekStart).getTimeInMillis()) / 86400000.0);
    }

    /**
     * "(d MMM[ HH:mm])[*] title", as the compact list item shows an event of today + offset with
     * today's month or the event's own shown: "*" marks a month after the shown one (monthAfter).
     */
    static String item(int offset, String time, String title) {
        SimpleDateFormat month = new SimpleDateFormat("yyyyMM");
        // Fixed-width yyyyMM strings order like the months themselves, so only a later month
        // compares greater.
        boolean later = month.format(day(offset).getTime()).compareTo(month.format(day(0).getTime())) > 0;
        // An empty time drops the space and time, giving "(d MMM) title"; tomorrow, when today is
        // the month's last day, gets "*".
        return "(" + new SimpleDateFormat("d MMM").format(day(offset).getTime()) + (time.isEmpty() ? "" : " " + time) + ")" + (later ? "* " : " ") + title;
    }

    /** Waits out 00:00 and 00:01 of today, so that an event of today ending at 00:01 has ended. */
    static void pastMinuteOne() throws InterruptedException {
        // Sleeps until two minutes past today's midnight; after that, max(0, ...) makes it return
        // at once.
        Thread.sleep(Math.max(0, day(0).getTimeInMillis() + 120000 - System.currentTimeMillis()));
    }

    /** Cell i of a type 4 or 5 grid with the given number of columns. */
    static View cell(View widget, int i, int columns) {
        // Row i / columns of the grid, then child i % columns of that row; with 3 columns, i = 4
        // is row 1, column 1.
        ViewGroup row = (ViewGroup) ((ViewGroup) widget.findViewById(R.id.v5_calendar)).getChildAt(i / columns);
        return ((ViewGroup) row.findViewById(R.id.v5_row_container)).getChildAt(i % columns);
    }

    /** A grid cell's event names. */
    static String events(View cell) {
        View container = cell.findViewById(R.id.v5s_events_container);
        // Cells with no events container give "".
        return container == null ? "" : texts(container, new StringBuilder()).toString();
    }

    /** An image's tint: colour and alpha. */
    static String tint(View image) {
        // The image must carry a PorterDuffColorFilter; the colour is printed as lowercase hex,
        // then the image alpha.
        return Integer.toHexString(((PorterDuffColorFilter) ((ImageView) image).getColorFilter()).getColor()) + " " + ((ImageView) image).getImageAlpha();
    }
}
