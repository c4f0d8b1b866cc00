/*
 * Checks widget types 1, 2 and 3 against fixture events given as calendar, day offset from today,
 * start, end, title and an optional recurrence rule. Each test adds a widget, then reads the month
 * cells' texts and marker images, or the event list through list and rows. Between reads it
 * changes per-widget preferences or clicks widget buttons. The list always ends with the new-event
 * row. Which events come before that row depends on the shown month, the period and the separate
 * hide-before-now settings for the month and day lists.
 */
package com.selsavik.calendarwidget;

import static com.selsavik.calendarwidget.WidgetHost.*;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.selsavik.calendarwidget.f01_my_classes.CalendarConstants;
import com.selsavik.calendarwidget.f01_my_classes.CalendarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Jobs 3 and 4: widget types 1 (month and list), 2 (month) and 3 (list). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.Launcher.class)
public class MonthWidgetTest {

    /**
     * Reads the colour that a list row's title TextView currently draws with.
     */
    static int textColor(View row) {
        return ((TextView) row.findViewById(R.id.textView)).getCurrentTextColor();
    }

    @Test
    public void monthMarksTodayAndEventDaysAndListsTheMonthFromToday() {
        Application app = CalendarFixture.withEvents(HOME, WORK, "event|Home|0|all-day||Offsite||",
                "event|Work|0|15:00|16:00|Sync||FREQ=WEEKLY", "event|Home|1|09:00|10:00|Later||", "event|Home|-1|18:00|19:00|Dentist||");
        View widget = add(app, 1);
        assertEquals(CalendarUtils.formatMonthYear(Calendar.getInstance()), text(widget, R.id.month_year_label));
        Calendar cell = firstCell(0, Calendar.SUNDAY);
        for (int i = 0; i < 42; i++, cell.add(Calendar.DATE, 1)) {
            assertEquals(Integer.toString(cell.get(Calendar.DATE)), text(widget, CalendarConstants.cellTextIds[i / 7][i % 7]));
            // Only today's cell shows the cell image. Hints are expected on exactly yesterday,
            // today and tomorrow, the days of Dentist, Offsite and Sync, and Later.
            assertEquals(i == index(0, Calendar.SUNDAY), shown(widget, CalendarConstants.cellImageIds, i));
            assertEquals(Math.abs(i - index(0, Calendar.SUNDAY)) <= 1, shown(widget, CalendarConstants.hintImageIds, i));
        }

        // Dentist, yesterday, is left out because the list runs from today. The all-day Offsite
        // has an empty time and comes first, and the weekly Sync gains a trailing " | w".
        assertEquals(Arrays.asList(item(0, "", "Offsite"), item(0, "15:00", "Sync") + " | w", item(1, "09:00", "Later"),
                app.getString(R.string.new_event)), list(app));
        // the calendar's colour on the icon; today's rows highlighted (agenda_today_text_color), the others in the font colour
        List<View> rows = rows(app);
        // Rows 0 and 2 are Home events and row 1 a Work event. The first two rows are today's, the
        // third is tomorrow's.
        String[] icons = {"ff43a047 255", "ff1e88e5 255", "ff43a047 255"};
        int[] texts = {0xFFF0F214, 0xFFF0F214, 0xFFFFFFFF};
        for (int i = 0; i < 3; i++) {
            assertEquals(icons[i], tint(rows.get(i).findViewById(R.id.list_icon)));
            assertEquals(texts[i], textColor(rows.get(i)));
        }
        // list style 2: the create row shows no time
        prefs(app).putString("agenda_item_type_" + ID, "2").commit();
        List<String> dated = list(app);
        // Under style 2 the last row is still the bare new-event text.
        assertEquals(app.getString(R.string.new_event), dated.get(dated.size() - 1));
    }

    @Test
    public void hideSettingsDropOnlyTodaysEndedEventsFromTheMonthAndDayLists() throws InterruptedException {
        pastMinuteOne(); // Late, ending 23:59, has not ended before the day does
        Application app = CalendarFixture.withEvents(HOME, "event|Home|0|00:00|00:01|Early||", "event|Home|0|23:58|23:59|Late||");
        // The select-now button must be shown for the click further down to reach it.
        prefs(app).putBoolean("show_select_now_button_" + ID, true).commit();
        add(app, 1);
        List<String> all = Arrays.asList(item(0, "00:00", "Early"), item(0, "23:58", "Late"), app.getString(R.string.new_event));
        assertEquals(all, list(app));
        prefs(app).putBoolean("hide_events_before_now__month_" + ID, true).commit();
        // subList(1, 3) is Late plus the new-event row: only Early, which ended at 00:01, is
        // dropped.
        assertEquals(all.subList(1, 3), list(app));
        // today selected: the day list has its own setting
        click(app, R.id.widget_month_select_now);
        assertEquals(all, list(app));
        prefs(app).putBoolean("hide_events_before_now__day_" + ID, true).commit();
        assertEquals(all.subList(1, 3), list(app));
    }

    @Test
    public void aPastMonthListsOnlyItsOwnEventsGreyed() {
        // Subtracting today's date lands on the previous month's last day, and 2 more days stay
        // inside that month. On the 15th the offset is -17.
        int lastMonth = -day(0).get(Calendar.DATE) - 2;
        Application app = CalendarFixture.withEvents(HOME, "event|Home|0|10:00|11:00|Sync||", "event|Home|" + lastMonth + "|09:00|10:00|Old||");
        add(app, 1);
        click(app, R.id.previous_month_button);
        // After going back a month the list holds only that month's Old, not today's Sync.
        assertEquals(Arrays.asList(item(lastMonth, "09:00", "Old"), app.getString(R.string.new_event)), list(app));
        assertEquals(0xFF9E9E9E, textColor(rows(app).get(0)));
    }

    @Test
    public void freeItemTopsTheDateAndTimeStylesInFreeModeOnly() {
        Application app = CalendarFixture.withEvents(HOME, "event|Home|0|10:00|11:00|Sync||");
        add(app, 1);
        String[][] styles = {{"1", item(0, "10:00", "Sync")}, {"2", "Calendar Widget Free Edition"}, {"3", "Free Edition | Calendar Widget"}};
        for (String[] style : styles) {
            prefs(app).putString("agenda_item_type_" + ID, style[0]).commit();
            List<String> rows = list(app);
            // Styles 2 and 3 put a free edition row on top, giving three rows, while style 1 has
            // two.
            assertEquals(style[0].equals("1") ? 2 : 3, rows.size());
            assertEquals(style[1], rows.get(0));
        }
        // With prefParam "1" in prefs5 the free row disappears under style 3, the last style set.
        app.getSharedPreferences("prefs5", 0).edit().putString("prefParam", "1").commit();
        assertEquals(2, list(app).size());
    }

    @Test
    public void monthOnlyWidgetHasNoList() {
        Application app = CalendarFixture.withEvents(HOME, "event|Home|0|10:00|11:00|Sync||");
        View widget = add(app, 2);
        // Type 2 hides the events list but keeps the month grid with its event hints.
        assertEquals(View.GONE, widget.findViewById(R.id.events_list).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_month_grid).getVisibility());
        assertEquals(true, shown(widget, CalendarConstants.hintImageIds, index(0, Calendar.SUNDAY)));
    }

    @Test
    public void agendaListsTodayAndThePeriodsDays() {
        // a period of 3 days: today, today + 1 and today + 2
        Application app = CalendarFixture.withEvents(HOME, "event|Home|-1|09:00|10:00|Before||", "event|Home|0|09:00|10:00|Today||",
                "event|Home|2|09:00|10:00|Last||", "event|Home|3|09:00|10:00|After||");
        prefs(app).putString("period_of_events_" + ID, "3").commit();
        View widget = add(app, 3);
        assertEquals(View.GONE, widget.findViewById(R.id.widget_month_grid).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.events_list).getVisibility());
        // With a 3-day period, Before at -1 and After at +3 fall outside, and type 3 shows only
        // the list.
        assertEquals(Arrays.asList(item(0, "09:00", "Today"), item(2, "09:00", "Last"), app.getString(R.string.new_event)), list(app));
    }
}
