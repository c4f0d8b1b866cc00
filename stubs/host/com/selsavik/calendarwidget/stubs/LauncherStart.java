/*
 * The start (a host part, not a test): boots the app in Robolectric as a launcher would and prints
 * what one widget shows, as text. Run by name, with the widget type 1..5 (default 1):
 *   mvn -B test -Dtest=LauncherStart -Dwidget.type=1
 * The application comes from the manifest; the stand-in calendar provider (CalendarProviderStub) is
 * filled from stubs/host/sample_events.txt; READ_CALENDAR is granted; one widget of the chosen type
 * is bound and sent APPWIDGET_UPDATE (so CalendarWidgetProvider.onUpdate draws it); where the widget
 * shows a list, the list service f22_WidgetServiceSimple is bound and its rows are taken as a
 * launcher takes them. The name ends in neither Test nor Tests, so the test run leaves it out.
 */
package com.selsavik.calendarwidget.stubs;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.selsavik.calendarwidget.CalendarWidgetProvider;
import com.selsavik.calendarwidget.f22_WidgetServiceSimple;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherStart {

    /** The launcher's cell area given to the widget, in dp. */
    private static final int WIDGET_WIDTH_DP = 360;
    private static final int WIDGET_HEIGHT_DP = 480;

    @Test
    public void start() throws Exception {
        int widgetType = Integer.parseInt(System.getProperty("widget.type", "1"));
        Application app = RuntimeEnvironment.getApplication();

        // the device's calendar, with the sample events
        Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarContract.AUTHORITY);
        try (Reader sample = new FileReader("stubs/host/sample_events.txt")) {
            CalendarProviderStub.loadSample(app.getContentResolver(), sample);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);

        // the launcher binds a widget id to the provider, then the system sends it APPWIDGET_UPDATE
        int widgetId = 1;
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("widget_type_" + widgetId, Integer.toString(widgetType)).commit();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager shadowManager = shadowOf(appWidgetManager);
        ComponentName provider = new ComponentName(app, CalendarWidgetProvider.class);
        shadowManager.bindAppWidgetId(widgetId, provider);
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider);
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
        app.sendBroadcast(update);
        shadowOf(Looper.getMainLooper()).idle();

        View widget = shadowManager.getViewFor(widgetId);
        System.out.println();
        System.out.println("=== Widget " + widgetId + ", type " + widgetType + " (#: today or the selected day, *: a day with events) ===");
        if (widget == null) {
            System.out.println("(the widget shows nothing)");
            return;
        }
        float density = app.getResources().getDisplayMetrics().density;
        printLines(widget, (int) (WIDGET_WIDTH_DP * density), (int) (WIDGET_HEIGHT_DP * density));

        // the list, bound as a launcher binds it (the widget's adapter intent: the service with the id)
        if (findVisibleList(widget) != null) {
            Intent intent = new Intent(app, f22_WidgetServiceSimple.class);
            intent.putExtra("widgetId", widgetId);
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            RemoteViewsService service = Robolectric.buildService(f22_WidgetServiceSimple.class, intent).create().get();
            // The factory is taken straight from the service object. On a device a launcher
            // reaches it only through the binder the service returns from onBind, with rows passed
            // between processes.
            RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(intent);
            factory.onCreate();
            factory.onDataSetChanged();
            System.out.println("--- list (" + factory.getCount() + " rows) ---");
            for (int i = 0; i < factory.getCount(); i++) {
                RemoteViews row = factory.getViewAt(i);
                List<String> texts = new ArrayList<String>();
                if (row != null) {
                    collectTexts(row.apply(app, new FrameLayout(app)), texts);
                }
                System.out.println(String.join(" | ", texts));
            }
            factory.onDestroy();
        }
        System.out.println("=== end ===");
    }

    /** Lays the view out at the widget's size and prints its visible texts line by line, left to right. */
    private static void printLines(View root, int width, int height) {
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        TreeMap<Integer, TreeMap<Integer, String>> lines = new TreeMap<Integer, TreeMap<Integer, String>>();
        place(root, 0, 0, lines);
        for (TreeMap<Integer, String> line : lines.values()) {
            StringBuilder text = new StringBuilder();
            for (String cell : line.values()) {
                text.append(text.length() == 0 ? "" : "  ").append(cell);
            }
            System.out.println(text);
        }
    }

    private static void place(View view, int x, int y, TreeMap<Integer, TreeMap<Integer, String>> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        x += view.getLeft();
        y += view.getTop();
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (text.length() > 0) {
                TreeMap<Integer, String> line = lines.get(y);
                if (line == null) {
                    line = new TreeMap<Integer, String>();
                    lines.put(y, line);
                }
                String cell = text + marks(view);
                line.put(x, line.containsKey(x) ? line.get(x) + "/" + cell : cell);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                place(group.getChildAt(i), x, y, lines);
            }
        }
    }

    /**
     * Marks a day cell's text by the images beside it in its cell: "*" for a visible event hint,
     * "#" for a visible cell marker (today or the selected day).
     */
    private static String marks(View text) {
        StringBuilder marks = new StringBuilder();
        if (!(text.getParent() instanceof ViewGroup)) {
            return "";
        }
        ViewGroup cell = (ViewGroup) text.getParent();
        for (int i = 0; i < cell.getChildCount(); i++) {
            View child = cell.getChildAt(i);
            if (child instanceof ImageView && child.getVisibility() == View.VISIBLE
                    && ((ImageView) child).getDrawable() != null && child.getId() != View.NO_ID) {
                String name = child.getResources().getResourceEntryName(child.getId());
                if (name.startsWith("hint_cell_image")) {
                    marks.append("*");
                } else if (name.startsWith("cell_image")) {
                    marks.append("#");
                }
            }
        }
        return marks.toString();
    }

    private static AbsListView findVisibleList(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof AbsListView) {
            return (AbsListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AbsListView list = findVisibleList(group.getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (text.length() > 0) {
                texts.add(text);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
