/*
 * Sends the widget's navigation taps through WidgetHost and checks what each redraw shows. Month
 * mode is checked by its header, its first grid cell and the return button. A 2 x 3 grid is
 * checked by its first cell's day and its date-range header. Tapping a day lists that day's events
 * and marks it, and select now goes back to today. The assert helpers rebuild the expected state
 * from today's date, so the tests hold on any day.
 */
package com.selsavik.calendarwidget;

import static com.selsavik.calendarwidget.WidgetHost.*;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.ImageView;

import com.selsavik.calendarwidget.f01_my_classes.CalendarConstants;
import com.selsavik.calendarwidget.f01_my_classes.CalendarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Calendar;

/** Job 6: month, grid and today navigation, day click and select now, as the widget's buttons send them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.Launcher.class)
public class WidgetNavigationTest {

    /** The month shown: header, first cell, and the return button only away from today's month. */
    static void assertMonth(View widget, int months) {
        Calendar month = day(0);
        // Months are added to today, so the header is checked against the real calendar month the
        // offset reaches.
        month.add(Calendar.MONTH, months);
        assertEquals(CalendarUtils.formatMonthYear(month), text(widget, R.id.month_year_label));
        assertEquals(Integer.toString(firstCell(months, Calendar.SUNDAY).get(Calendar.DATE)), text(widget, R.id.cell_text_0_0));
        // The return button is GONE only when today's month is shown.
        assertEquals(months == 0 ? View.GONE : View.VISIBLE, widget.findViewById(R.id.return_button_3).getVisibility());
    }

    @Test
    public void monthButtonsMoveTheMonthAndLabelAndReturnButtonGoBackToToday() {
        Application app = CalendarFixture.withEvents(HOME);
        assertMonth(add(app, 1), 0);
        assertMonth(click(app, R.id.previous_month_button), -1);
        click(app, R.id.next_month_button);
        assertMonth(click(app, R.id.next_month_button), 1);
        assertMonth(click(app, R.id.month_year_label), 0);
        click(app, R.id.previous_month_button);
        assertMonth(click(app, R.id.return_button_3), 0);
    }

    /** A 2 x 3 grid shifted by days: first cell, header (the range once moved), return button. */
    static void assertGrid(View widget, int shift) {
        // The first cell, with 3 columns, is the shifted day itself.
        assertEquals(Integer.toString(day(shift).get(Calendar.DATE)), text(cell(widget, 0, 3), R.id.v5s_caption));
        assertEquals(shift == 0 ? CalendarUtils.formatMonthYear(Calendar.getInstance())
                : CalendarUtils.formatDate(day(shift)) + " - " + CalendarUtils.formatDate(day(shift + 5)), text(widget, R.id.month_year_label));
        assertEquals(shift == 0 ? View.GONE : View.VISIBLE, widget.findViewById(R.id.return_button_3).getVisibility());
    }

    @Test
    public void gridButtonsShiftByRowsTimesColumnsDays() {
        Application app = CalendarFixture.withEvents(HOME);
        assertGrid(GridWidgetTest.gridOf(app, 2, 3), 0);
        // One previous moves back 2 x 3 = 6 days.
        assertGrid(click(app, R.id.previous_month_button), -6);
        click(app, R.id.next_month_button);
        // From -6 the first next returns to 0 and the second reaches +6.
        assertGrid(click(app, R.id.next_month_button), 6);
        assertGrid(click(app, R.id.month_year_label), 0);
        click(app, R.id.next_month_button);
        assertGrid(click(app, R.id.return_button_3), 0);
    }

    static int markerAlpha(View widget, int i) {
        // The cell's marker image, picked by row i / 7 and column i % 7 as in shown().
        return ((ImageView) widget.findViewById(CalendarConstants.cellImageIds[i / 7][i % 7])).getImageAlpha();
    }

    @Test
    public void dayClickListsThatDayAndSelectNowListsToday() {
        Application app = CalendarFixture.withEvents(HOME, "event|Home|0|10:00|11:00|Sync||", "event|Home|1|09:00|10:00|Later||",
                "event|Home|2|09:00|10:00|Other||");
        prefs(app).putBoolean("show_select_now_button_" + ID, true).commit();
        add(app, 1);
        // Tomorrow is the next cell in the grid's row-major order.
        int today = index(0, Calendar.SUNDAY), tomorrow = today + 1;
        View widget = click(app, CalendarConstants.cellTextIds[tomorrow / 7][tomorrow % 7]);
        assertEquals(Arrays.asList(item(1, "09:00", "Later"), app.getString(R.string.new_event)), list(app));
        // the selected day's marker is full, today's faint
        assertEquals(255, markerAlpha(widget, tomorrow));
        assertEquals(90, markerAlpha(widget, today));

        widget = click(app, R.id.widget_month_select_now);
        assertEquals(Arrays.asList(item(0, "10:00", "Sync"), app.getString(R.string.new_event)), list(app));
        // After select now only today is marked: tomorrow's marker is hidden, no longer faint.
        assertEquals(false, shown(widget, CalendarConstants.cellImageIds, tomorrow));
        assertEquals(255, markerAlpha(widget, today));
    }
}
