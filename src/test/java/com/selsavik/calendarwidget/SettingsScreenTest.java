/*
 * Opens AppWidgetConfigureActivity for a widget made on the shadow AppWidgetManager and works its
 * settings as a user would. tap finds a preference row in the root list or in a sub-screen's
 * dialog and clicks it. choose then picks a row in the list dialog that opens, and ok confirms the
 * latest alert. idle advances the main looper between steps, so dialogs and billing answers
 * settle. Stored values are read back from the default shared preferences. Pausing the activity
 * redraws the widget, which tests read through getViewFor or a CalendarRemoteViewsFactory.
 * clearFilter resets the static calendar filter after each test.
 */
package com.selsavik.calendarwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selsavik.calendarwidget.f01_my_classes.CalendarConstants;
import com.selsavik.calendarwidget.f01_my_classes.CalendarFilter;
import com.selsavik.calendarwidget.f01_my_classes.EventItem;
import com.selsavik.calendarwidget.f01_my_classes.h24_OpenLicensesActivity;
import com.selsavik.calendarwidget.f01_my_classes.h25_FaqActivity;
import com.selsavik.calendarwidget.f01_my_classes.h27_SearchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 10: the settings screen AppWidgetConfigureActivity, driven through its preferences' own dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /**
     * Two calendars with their account names, and one event each: Personal today and Work
     * tomorrow.
     */
    static final String[] SAMPLE = {"calendar|Personal|#FF43A047|me@example.com", "calendar|Work|#FF1E88E5|me@work.example.com",
            "event|Personal|0|07:30|08:15|Morning run||", "event|Work|1|14:00|15:00|Design review||"};

    /**
     * JUnit builds a new instance for each test, so each test gets its own fixture and widget id.
     */
    Application app = CalendarFixture.withEvents(SAMPLE);
    AppWidgetManager awm = AppWidgetManager.getInstance(app);
    /**
     * The widget starts with the month layout, which the grid test checks before changing the
     * type.
     */
    int id = shadowOf(awm).createWidget(CalendarWidgetProvider.class, R.layout.widget_month);
    ActivityController<AppWidgetConfigureActivity> screen;
    CalendarWidgetSettingsFragment fragment;

    /** Opens the settings of the widget as the provider does and lets billing answer. */
    void open() {
        screen = Robolectric.buildActivity(AppWidgetConfigureActivity.class,
                new Intent(app, AppWidgetConfigureActivity.class).putExtra("widget_id", id)).setup();
        idle();
        // The settings fragment sits in the activity's content view, so it is found under
        // android.R.id.content.
        fragment = (CalendarWidgetSettingsFragment) screen.get().getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Runs what is due, frames too, so shown dialogs lay out their rows. */
    static void idle() {
        // Advancing the clock by 100 ms also runs tasks posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    Preference pref(String key) {
        return fragment.findPreference(key);
    }

    /** A tap on the entry key of the (sub-)screen s: its list scrolls to the row, then the row is tapped. */
    void tap(PreferenceScreen s, String key) {
        // A sub-screen opened from the root shows as a dialog with its own list. Otherwise the
        // fragment's list is searched.
        ListView list = (ListView) (s.getDialog() != null ? s.getDialog().findViewById(android.R.id.list)
                : fragment.getView().findViewById(android.R.id.list));
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                tapRow(list, i);
                return;
            }
        }
        // The key is not among the preferences listed on that screen.
        fail("no entry " + key);
    }

    static void tapRow(ListView list, int i) {
        // A ListView only has child views for visible rows, so the row is scrolled into view and
        // laid out before the click.
        list.setSelection(i);
        idle();
        // Child indices count from the first visible row, so i - getFirstVisiblePosition selects
        // the tapped row's view.
        list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
        idle();
    }

    PreferenceScreen sub(String key) {
        tap(fragment.getPreferenceScreen(), key);
        // After the tap the sub-screen's dialog is open, and its PreferenceScreen is returned for
        // taps inside it.
        return (PreferenceScreen) pref(key);
    }

    /** Chooses entry i in the list dialog of the list preference key of screen s. */
    void choose(PreferenceScreen s, String key, int i) {
        tap(s, key);
        // The row comes from the list preference's own dialog, so i is the entry index. Index 3 of
        // widget_type stores "4".
        tapRow(((AlertDialog) ((ListPreference) pref(key)).getDialog()).getListView(), i);
    }

    static View find(View v, Class<?> type, String text) {
        // A null text matches the first view of the type. With a text given, type must be a
        // TextView or a subclass for the cast.
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) return v;
        // The search is depth-first and returns the first match in child order.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type, text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static View latestDialogView(Class<?> type, String text) {
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), type, text);
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void choosingGridTypeAndLeavingRedrawsTheWidgetAsGrid() {
        open();
        assertNotNull(shadowOf(awm).getViewFor(id).findViewById(R.id.widget_month_background));
        choose(fragment.getPreferenceScreen(), "widget_type_" + id, 3);
        assertEquals("4", prefs().getString("widget_type_" + id, null));
        assertEquals("Grid of days", pref("widget_type_" + id).getSummary());
        // The widget is redrawn only when the activity pauses, so the grid container v5_calendar
        // is checked after that.
        screen.pause();
        assertNotNull(shadowOf(awm).getViewFor(id).findViewById(R.id.v5_calendar));
    }

    @Test
    public void everySubScreenOpensAndItsHeaderClosesIt() {
        // Type 4 is stored before open so that the grid entries are offered.
        prefs().edit().putString("widget_type_" + id, "4").commit();
        open();
        for (String key : new String[]{"ps_others1", "ps_others2", "ps_others3", "ps_calendars", "ps_ps_about"}) {
            PreferenceScreen s = sub(key);
            assertTrue(key, s.getDialog().isShowing());
            // Entry 0 of each sub-screen is its header, and a tap on it closes the dialog.
            Preference header = s.getPreference(0);
            // The about screen is only checked to open and stays open.
            if (key.equals("ps_ps_about")) continue;
            tap(s, header.getKey());
            assertNull(key, s.getDialog());
        }
        // the grid screen offers rows and columns to the grid type only
        assertNotNull(pref("grid_rows_count_" + id));
        // Fast refresh is not offered to type 4.
        assertNull(pref("grid_fast_refresh_on_lick_" + id));
    }

    @Test
    public void listSummariesFollowTheChosenEntry() {
        open();
        PreferenceScreen root = fragment.getPreferenceScreen();
        choose(root, "week_start_day", 1);
        assertEquals("Monday", pref("week_start_day").getSummary());
        choose(root, "draw_type", 1);
        assertEquals("Plain backgrounds", pref("draw_type").getSummary());
        choose(sub("ps_others2"), "agenda_item_type_" + id, 2);
        assertEquals("Two lines with date and time", pref("agenda_item_type_" + id).getSummary());
        choose(sub("ps_others3"), "events_window_type_" + id, 1);
        // Entry 1 stores "2", the popup type that GridDayClickTest opens.
        assertEquals("2", prefs().getString("events_window_type_" + id, null));
        assertEquals("Popup", pref("events_window_type_" + id).getSummary());
        // the colour list (BelsaRen) shows its chosen entry
        choose(sub("ps_others1"), "agenda_header_border_color_" + id, 5);
        assertEquals("5", prefs().getString("agenda_header_border_color_" + id, null));
        assertEquals("Blue", pref("agenda_header_border_color_" + id).getSummary());
    }

    @Test
    public void colourAndSeekBarStoreWhatTheDialogsPickAndTheWidgetShowsIt() {
        open();
        PreferenceScreen root = fragment.getPreferenceScreen();
        // free mode: the background offers the black palette only, no free input
        tap(root, "background_color_v2__" + id);
        // No EditText in the dialog means there is no free input in free mode.
        assertNull(latestDialogView(EditText.class, null));
        latestDialogView(TextView.class, "#B4000000").performClick();
        // The stored value is the swatch's hex digits with a Y prefix.
        assertEquals("YB4000000", prefs().getString("background_color_v2__" + id, null));

        // a colour with its use-this-colour switch: switched on and typed
        PreferenceScreen others2 = sub("ps_others2");
        tap(others2, "agenda_text_color_v22__" + id);
        ((CheckBox) latestDialogView(CheckBox.class, null)).setChecked(true);
        ((TextView) latestDialogView(EditText.class, null)).setText("123456");
        ok();
        // The six typed digits gain an FF alpha, so "123456" is stored as "YFF123456".
        assertEquals("YFF123456", prefs().getString("agenda_text_color_v22__" + id, null));

        // the seek bar counts from its minimum (10..70 pt)
        tap(root, "font_size_" + id);
        ((SeekBar) latestDialogView(SeekBar.class, null)).setProgress(6);
        ok();
        // Progress 6 plus the minimum 10 gives 16, and the entry's text shows "16 pt".
        assertEquals(16, prefs().getInt("font_size_" + id, 0));
        assertNotNull(find(fragment.getView(), TextView.class, "16 pt"));

        screen.pause();
        View widget = shadowOf(awm).getViewFor(id);
        // After the pause the widget background carries the chosen colour 0xB4000000.
        assertEquals(0xB4000000, ((ColorDrawable) widget.findViewById(R.id.widget_month_background).getBackground()).getColor());
    }

    @Test
    public void hidingACalendarDropsItsEventsOnceAllCalendarsIsOff() {
        open();
        PreferenceScreen calendars = sub("ps_calendars");
        List<String> listed = new ArrayList<String>();
        // Preference 0 is the header, so the calendars start at index 1, each as title then
        // account.
        for (int i = 1; i < calendars.getPreferenceCount(); i++) {
            listed.add(calendars.getPreference(i).getTitle() + " " + calendars.getPreference(i).getSummary());
        }
        assertEquals(Arrays.asList("Personal me@example.com", "Work me@work.example.com"), listed);
        // Index 2 is Work, and the tap stores false under its key.
        tap(calendars, calendars.getPreference(2).getKey());
        assertFalse(prefs().getBoolean(calendars.getPreference(2).getKey(), true));
        screen.pause();
        // "All calendars" still on: nothing is hidden
        assertEquals(Arrays.asList("Morning run", "Design review"), widgetList());
        // Both Morning run today and Design review tomorrow still mark their days.
        assertEquals(2, markedDays());

        screen.resume();
        // Only with All calendars off does the stored Work choice take effect.
        tap(fragment.getPreferenceScreen(), "show_all_calendars");
        assertFalse(prefs().getBoolean("show_all_calendars", true));
        screen.pause();
        assertEquals(1, markedDays());
        assertEquals(Arrays.asList("Morning run"), widgetList());
    }

    /** The calendar filter is static: later tests start from no filter. */
    @After
    public void clearFilter() {
        // Both the clause and the loaded flag are reset.
        CalendarFilter.setFilterClause("");
        CalendarFilter.filterLoaded = false;
    }

    /** The days the drawn month marks as having events. */
    int markedDays() {
        View widget = shadowOf(awm).getViewFor(id);
        int n = 0;
        for (int[] row : CalendarConstants.hintImageIds) {
            // Each of the 42 hint images counts once when it is visible.
            for (int hint : row) n += widget.findViewById(hint).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    /** The titles of the widget's event list, as the launcher gets them from the list service. */
    List<String> widgetList() {
        // Built with a null intent, and called onCreate then onDataSetChanged before visibleEvents
        // is read.
        CalendarRemoteViewsFactory f = new CalendarRemoteViewsFactory(app, null, id);
        f.onCreate();
        f.onDataSetChanged();
        List<String> titles = new ArrayList<String>();
        for (EventItem e : f.visibleEvents) {
            // Only the two SAMPLE titles are kept, so untitled rows and rows with other titles do
            // not count.
            if (e.title != null && (e.title.equals("Morning run") || e.title.equals("Design review"))) titles.add(e.title);
        }
        return titles;
    }

    @Test
    public void freeModeDisablesPremiumEntriesEvenWithAStoredFlagAndUpgradeStaysUnpaid() {
        // a premium flag left from before does not survive billing's answer
        app.getSharedPreferences("prefs5", 0).edit().putString("prefParam", "1").commit();
        open();
        // After billing answers, prefParam holds "0".
        assertEquals("0", app.getSharedPreferences("prefs5", 0).getString("prefParam", null));
        String s = "_" + id;
        for (String key : new String[]{"font_color_v2__", "weekend_text_color_v2__", "prev_month_text_color_v2__",
                "sel_day_color_v2__", "font_header_month_color__", "animation_color", "hint_color_v2__",
                "hint_font_color_v2__", "color_action_icons_v2__"}) {
            // Keys ending in "__" take the id directly and the others take "_" and the id, so
            // animation_color becomes animation_color_ followed by the id.
            Preference p = pref(key + (key.endsWith("__") ? id : s));
            assertFalse(p.getKey(), p.isEnabled());
            // the colour list shows its entry instead
            assertEquals(key.equals("animation_color") ? "Green" : "Only in Premium", p.getSummary());
        }
        // a disabled entry does not open its dialog
        PreferenceScreen others1 = sub("ps_others1");
        Dialog before = ShadowDialog.getLatestDialog();
        tap(others1, "font_color_v2__" + id);
        // The latest dialog is unchanged, so the tap opened nothing.
        assertEquals(before, ShadowDialog.getLatestDialog());
        // The border colour list stays enabled in free mode.
        assertTrue(pref("agenda_header_border_color" + s).isEnabled());

        tap(fragment.getPreferenceScreen(), "upgrade");
        // The purchase ends in a user cancel, so the title, the disabled entries and prefParam "0"
        // all stay as they were.
        assertEquals("onPurchasesUpdated: User canceled", ShadowToast.getTextOfLatestToast());
        assertEquals("Upgrade to premium", pref("upgrade").getTitle());
        assertFalse(pref("font_color_v2__" + id).isEnabled());
        assertEquals("0", app.getSharedPreferences("prefs5", 0).getString("prefParam", null));
    }

    @Test
    public void rateMailAndShareStartTheirIntents() {
        open();
        PreferenceScreen root = fragment.getPreferenceScreen();
        tap(root, "rate_app");
        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.selsavik.calendarwidget", rate.getDataString());

        tap(root, "send_mail");
        // Mail and share come wrapped in a chooser, and the real intent is read from its
        // EXTRA_INTENT.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:"));

        tap(root, "share_it");
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.selsavik.calendarwidget"));
    }

    @Test
    public void faqLicencesAndFindAppOpenAndTheirCloseButtonsFinishThem() {
        open();
        tap(fragment.getPreferenceScreen(), "faq");
        closes(h25_FaqActivity.class, R.id.btn_faq_close);
        tap(fragment.getPreferenceScreen(), "find_app");
        closes(h27_SearchActivity.class, R.id.btn_search_close);
        tap(sub("ps_ps_about"), "open_lic");
        closes(h24_OpenLicensesActivity.class, R.id.btn_lic_close);
    }

    void closes(Class<? extends Activity> type, int closeId) {
        // The next started activity must be of that type, and it is run with that very intent.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(type, started).setup().get();
        shown.findViewById(closeId).performClick();
        // A click on the close button must finish the activity.
        assertTrue(shown.isFinishing());
    }
}
