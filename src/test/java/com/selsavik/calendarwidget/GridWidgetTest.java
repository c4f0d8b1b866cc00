/*
 * Draws grid widget types 4 and 5 and checks each cell's day number, event titles and background
 * tint against dates computed here. Type 4 takes its rows and columns from per-widget preferences
 * that gridOf sets before adding it. Type 5 always has 42 cells, six rows of seven, which
 * assertMonth walks from firstCell for the given week start. background picks the expected tint
 * for a date, and monthBackground finds a type 5 cell's background view by its resource name.
 */
package com.selsavik.calendarwidget;

import static com.selsavik.calendarwidget.WidgetHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;

import com.selsavik.calendarwidget.f01_my_classes.CalendarConstants;
import com.selsavik.calendarwidget.f01_my_classes.CalendarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.TimeZone;

/** Job 5: widget types 4 (rows x columns days with event rows) and 5 (6x7 month with cell backgrounds). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.Launcher.class)
public class GridWidgetTest {
    // the default day and weekend backgrounds "Y80000000", "YB13A0B00"
    static final String DAY = "ff000000 128", WEEKEND = "ff3a0b00 177";

    /**
     * Today is tested before the weekend, so today on a Saturday or Sunday still expects TODAY.
     * Any other Saturday or Sunday expects WEEKEND, and the rest DAY.
     */
    static String background(Calendar day) {
        int weekday = day.get(Calendar.DAY_OF_WEEK);
        return day.equals(day(0)) ? TODAY : weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY ? WEEKEND : DAY;
    }

    static View monthBackground(View widget, int i) {
        // Cell i sits at row i / 7 and column i % 7, so i = 16 looks up
        // v7_cell_image_background_2_2.
        return widget.findViewById(widget.getResources().getIdentifier("v7_cell_image_background_" + i / 7 + "_" + i % 7, "id", widget.getContext().getPackageName()));
    }

    static View gridOf(Application app, int rows, int columns) {
        // Both counts are committed before add, so the widget is drawn with this size.
        prefs(app).putString("grid_rows_count_" + ID, "" + rows).putString("grid_columns_count_" + ID, "" + columns).commit();
        return add(app, 4);
    }

    /** Type 5 from the week start: day numbers, that day's events, the day colours. */
    static void assertMonth(View widget, int weekStart, int eventDay) {
        Calendar day = firstCell(0, weekStart);
        // Cell i is i days after the first shown day, and 42 cells cover six weeks.
        for (int i = 0; i < 42; i++, day.add(Calendar.DATE, 1)) {
            assertEquals(Integer.toString(day.get(Calendar.DATE)), text(cell(widget, i, 7), R.id.v5s_caption));
            assertEquals(i == eventDay ? "Sync" : "", events(cell(widget, i, 7)));
            assertEquals(background(day), tint(monthBackground(widget, i)));
        }
    }

    @Test
    public void gridShowsRowsTimesColumnsDaysFromTodayWithTheirEvents() {
        Application app = CalendarFixture.withEvents(HOME, WORK, "event|Home|0|09:00|10:00|A||", "event|Work|0|11:00|12:00|B||",
                "event|Home|0|13:00|14:00|C||", "event|Work|4|09:00|10:00|D||", "event|Home|6|09:00|10:00|Beyond||");
        View widget = gridOf(app, 2, 3);
        assertEquals(CalendarUtils.formatMonthYear(Calendar.getInstance()), text(widget, R.id.month_year_label));
        // Two rows of three: v5_calendar holds one child per row, and the six cells show day(0) to
        // day(5).
        assertEquals(2, ((ViewGroup) widget.findViewById(R.id.v5_calendar)).getChildCount());
        for (int i = 0; i < 6; i++) {
            View cell = cell(widget, i, 3);
            assertEquals(Integer.toString(day(i).get(Calendar.DATE)), text(cell, R.id.v5s_caption));
            assertEquals(DateFormat.format("E", day(i)) + ",", text(cell, R.id.v5s_caption_dayofweek));
            // Today's three events are joined in start order. Beyond, on day 6, falls past the six
            // cells and appears nowhere.
            assertEquals(i == 0 ? "A | B | C" : i == 4 ? "D" : "", events(cell));
            assertEquals(i == 0 ? "3" : "", text(cell, R.id.v5s_caption_events_number));
            assertEquals(background(day(i)), tint(cell.findViewById(R.id.v7s_day_background_rounded)));
        }
        // Cell 4 holds only D, a Work event, and its list icon is expected in this tint.
        assertEquals("ff1e88e5 255", tint(cell(widget, 4, 3).findViewById(R.id.list_icon)));
    }

    @Test
    public void monthWithBackgroundsShowsSixWeeksWithEventsAndDayColours() {
        Application app = CalendarFixture.withEvents(HOME, "event|Home|0|09:00|10:00|Sync||");
        View widget = add(app, 5);
        assertEquals(CalendarUtils.formatMonthYear(Calendar.getInstance()), text(widget, R.id.month_year_label));
        assertMonth(widget, Calendar.SUNDAY, index(0, Calendar.SUNDAY));
    }

    @Test
    public void mondayWeekStartShiftsBothMonthGridsTheirNamesAndEventDays() {
        Application app = CalendarFixture.withEvents(HOME, "event|Home|0|09:00|10:00|Sync||");
        // "2" is Calendar.MONDAY, so both month types should begin their weeks on Monday.
        prefs(app).putString("week_start_day", "2").commit();
        Calendar first = firstCell(0, Calendar.MONDAY);
        for (int type : new int[]{1, 5}) {
            View widget = add(app, type);
            assertEquals(DateFormat.format("E", first).toString(), text(widget, R.id.day_of_week0));
            // Type 1 has no cell backgrounds, so one string checks the first cell's date and the
            // event hint at today's index.
            if (type == 5) assertMonth(widget, Calendar.MONDAY, index(0, Calendar.MONDAY));
            else assertEquals(first.get(Calendar.DATE) + " true", text(widget, R.id.cell_text_0_0) + " "
                    + shown(widget, CalendarConstants.hintImageIds, index(0, Calendar.MONDAY)));
        }
    }

    @Test
    public void selectingADayRecoloursOnlyWithFastRefreshElseRedrawsAll() {
        Application app = CalendarFixture.withEvents(HOME);
        prefs(app).putBoolean("grid_fast_refresh_on_lick_" + ID, true).putString("events_window_type_" + ID, "2").commit();
        View widget = add(app, 5);
        // Indices 8 to 11 lie in the second row (cells 7 to 13), Monday to Thursday in a
        // Sunday-start week. Each pick skips today's index, so a TODAY tint there comes only from
        // selection, and first falls back to DAY, not WEEKEND.
        int first = index(0, Calendar.SUNDAY) == 8 ? 9 : 8, second = index(0, Calendar.SUNDAY) == 10 ? 11 : 10;
        View row = ((ViewGroup) widget.findViewById(R.id.v5_calendar)).getChildAt(1);
        widget = click(app, cell(widget, first, 7));
        // With fast refresh the click is one partial update, and the second row is the same view
        // object, so only the cell was recoloured.
        assertEquals(1, Launcher.partialUpdates);
        assertSame(row, ((ViewGroup) widget.findViewById(R.id.v5_calendar)).getChildAt(1));
        assertEquals(TODAY, tint(monthBackground(widget, first)));

        prefs(app).putBoolean("grid_fast_refresh_on_lick_" + ID, false).commit();
        widget = click(app, cell(widget, second, 7));
        // The count stays at 1: with fast refresh off, the click redraws the whole widget,
        // replaces the row and moves the selection tint from first to second.
        assertEquals(1, Launcher.partialUpdates);
        assertNotSame(row, ((ViewGroup) widget.findViewById(R.id.v5_calendar)).getChildAt(1));
        assertEquals(TODAY, tint(monthBackground(widget, second)));
        assertEquals(DAY, tint(monthBackground(widget, first)));
    }

    @Test
    public void westOfUtcAnEveningEventBeforeAnAllDayOneKeepsItsDay() {
        // an all-day event sorts by its UTC midnight, which there is the evening before
        TimeZone zone = TimeZone.getDefault();
        // The default time zone is JVM-wide, so the finally block restores it for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        try {
            Application app = CalendarFixture.withEvents(HOME, "event|Home|1|20:00|21:00|Eve||", "event|Home|2|all-day||Offsite||");
            View widget = gridOf(app, 1, 3);
            // Offsite's UTC midnight falls on the evening of day 1 in Los Angeles, yet cell 1 must
            // show Eve alone and Offsite must stay on day 2.
            assertEquals("Eve", events(cell(widget, 1, 3)));
            assertEquals("Offsite", events(cell(widget, 2, 3)));
            // The month widget must also mark day 1 as having an event.
            assertEquals(true, shown(add(app, 1), CalendarConstants.hintImageIds, index(1, Calendar.SUNDAY)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
