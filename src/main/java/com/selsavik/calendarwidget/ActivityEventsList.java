/*
 * A bottom-anchored popup that lists the calendar events starting on one day, which is given by
 * year, month and date intent extras together with a widget_id extra. onCreate lays out the
 * window, wires the header buttons (close, add event, open the calendar app, open the widget
 * configuration), loads events for a range around the day through EventLoader, filters them, and
 * hands EventRows to EventListAdapter. A tap on a row opens that event by the id stored in its
 * row. Back and Home key presses finish the activity.
 */
package com.selsavik.calendarwidget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.selsavik.calendarwidget.adapter.EventListAdapter;
import com.selsavik.calendarwidget.f01_my_classes.CalendarConstants;
import com.selsavik.calendarwidget.f01_my_classes.CalendarDay;
import com.selsavik.calendarwidget.f01_my_classes.CalendarUtils;
import com.selsavik.calendarwidget.f01_my_classes.EventItem;
import com.selsavik.calendarwidget.f01_my_classes.EventRow;

import java.util.ArrayList;
import java.util.Calendar;

public class ActivityEventsList extends AppCompatActivity implements EventListAdapter.OnItemClickListener {

    /**
     * The selected day at 15:00, passed to addEvent and openCalendarApp.
     */
    Calendar selectedDate;
    /**
     * Stays -1 when the intent has no extras. getInt returns 0 when extras exist but lack
     * widget_id, and the spec button acts only when this is above 0.
     */
    int widgetId = -1;
    Context context;
    /**
     * 0 hides the spec button and 1 shows it; onCreate sets it from readPrefParam.
     */
    private int specButtonMode = 1;
    EventListAdapter adapter;

    /**
     * Reads "prefParam" from the private "prefs5" file (mode 0), defaulting to "0" when the key is
     * absent.
     */
    private static String readPrefParam(Context context) {
        String ret = "";
        SharedPreferences prefs = context.getSharedPreferences("prefs5", 0);
        ret = prefs.getString("prefParam", "0");
        return ret;
    }


    @Override
    public void onItemClick(View view, int position) {
        CalendarUtils.openEvent(this.getApplicationContext(), adapter.getItemId(position));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            //noinspection ConstantConditions
            getSupportActionBar().hide();
        } catch (Exception e) {
        }
        setContentView(R.layout.activity_events_list);

        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.dimAmount = 0.0f;
        // Plain assignment replaces the window's existing flags with these two;
        // FLAG_NOT_TOUCH_MODAL lets touches outside the popup reach the windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        // Together with the non-modal flag, a touch outside the popup does not close it.
        this.setFinishOnTouchOutside(false);

        ((ImageButton) findViewById(R.id.form1_btn_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The click listeners read this field when clicked, after onCreate has returned.
        this.context = this;
        ((ImageButton) findViewById(R.id.form1_agenda_plus)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarUtils.addEvent(context, selectedDate);
                finish();
            }
        });
        ((ImageButton) findViewById(R.id.form1_agenda_app)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarUtils.openCalendarApp(context, selectedDate);
                finish();
            }
        });

        ((Button) findViewById(R.id.form1_btn_cheader_caption)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarUtils.openCalendarApp(context, selectedDate);
                finish();
            }
        });
        ((Button) findViewById(R.id.form1_image_view_spec)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no positive widget ID the button does nothing and the popup stays open.
                if (widgetId > 0) {
                    CalendarUtils.openWidgetConfig(context, widgetId);
                    finish();
                }
            }
        });


        Intent intent = getIntent();
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            widgetId = extras.getInt("widget_id");
        } else {
            widgetId = -1;
        }
        Calendar d = Calendar.getInstance();
        // Calendar.set with year, month, date, hour and minute leaves seconds and milliseconds at
        // the current time's values; months are 0-based, and a missing extra becomes -1, which
        // lenient Calendar rolls back into the previous period.
        d.set(intent.getIntExtra("com.selsavik.calendarwidget.EXTRA_YEAR", -1), intent.getIntExtra("com.selsavik.calendarwidget.EXTRA_MONTH", -1), intent.getIntExtra("com.selsavik.calendarwidget.EXTRA_DATE", -1), 0, 0);
        selectedDate = Calendar.getInstance();
        selectedDate.set(intent.getIntExtra("com.selsavik.calendarwidget.EXTRA_YEAR", -1), intent.getIntExtra("com.selsavik.calendarwidget.EXTRA_MONTH", -1), intent.getIntExtra("com.selsavik.calendarwidget.EXTRA_DATE", -1), 15, 0);

        Calendar d0 = Calendar.getInstance();
        d0.set(intent.getIntExtra("com.selsavik.calendarwidget.EXTRA_YEAR", -1), intent.getIntExtra("com.selsavik.calendarwidget.EXTRA_MONTH", -1), intent.getIntExtra("com.selsavik.calendarwidget.EXTRA_DATE", -1), 0, 0);
        // The loaded range starts at midnight of the day before the selected day.
        d0.add(Calendar.DATE, -1);

        Calendar d1 = Calendar.getInstance();
        d1.set(intent.getIntExtra("com.selsavik.calendarwidget.EXTRA_YEAR", -1), intent.getIntExtra("com.selsavik.calendarwidget.EXTRA_MONTH", -1), intent.getIntExtra("com.selsavik.calendarwidget.EXTRA_DATE", -1), 0, 0);
        // End of range: one day after d1's time, minus one second.
        d1.add(Calendar.DATE, 1);
        d1.add(Calendar.SECOND, -1);
        // Suffix for per-widget preference keys: widget 7 reads "am_pm_time_format_7", and with no
        // widget the key ends in "_-1".
        String widgetId2 = "_" + Integer.toString(widgetId);

        SharedPreferences perf = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

        boolean amPmTimeFormat = perf.getBoolean("am_pm_time_format" + widgetId2, false);
        boolean showDayOfWeek = perf.getBoolean("grid_show_day_of_week_in_popup_header" + widgetId2, false);
        boolean hideEventsBeforeNow = perf.getBoolean("hide_events_before_now__day" + widgetId2, false);

        // With the weekday option on, the header shows the weekday name, a comma and then the date
        // label.
        String dl = (showDayOfWeek ? CalendarUtils.getWeekdayName(d) + ", " : "") + CalendarUtils.getDateLabel(d);
        Button f0 = (Button) findViewById(R.id.form1_btn_cheader_caption);
        f0.setText(dl);
        // A stored "1" hides the spec button; any other value shows it.
        if (readPrefParam(context).equals("1")) {
            specButtonMode = 0;
        } else {
            specButtonMode = 1;
        }
        Button f5 = (Button) findViewById(R.id.form1_image_view_spec);
        if (specButtonMode == 0) {
            f5.setVisibility(View.GONE);
        } else {
            f5.setVisibility(View.VISIBLE);
        }

        EventLoader eventLoader = new EventLoader();

        CalendarDay beginDate = new CalendarDay(d0);
        CalendarDay endDate = new CalendarDay(d1);
        CalendarDay calendarDay = new CalendarDay(d);
        String curDate = CalendarUtils.formatDate(Calendar.getInstance());
        String selectedDate0 = CalendarUtils.formatDate(d);
        // Compares the first 10 characters of now and the selected day as formatted by
        // formatDate. Both strings need at least 10 characters or substring throws. Past
        // events are hidden only on dateSame and with the widget option on.
        boolean hidePastEvents = (CalendarUtils.compareDates(curDate.substring(0, 10), selectedDate0.substring(0, 10)) == CalendarConstants.dateSame);
        // Past events are hidden only when the day shown is today and the widget's hide option is
        // on.
        hidePastEvents = hidePastEvents && hideEventsBeforeNow;
        eventLoader.loadEvents(this.getApplicationContext(), beginDate, endDate, false, amPmTimeFormat, true, false, 0);

        ArrayList<EventRow> itemRowsList = new java.util.ArrayList<EventRow>();
        for (int i = 0; i < eventLoader.allEvents.items.size(); i++) {
            EventItem eventItem0 = eventLoader.allEvents.items.get(i);
            boolean showThis = true;
            if (hidePastEvents && eventItem0.allDay != 1) {
                // All-day events are never hidden. For others, endDateText needs at
                // least 16 characters.
                if ((CalendarUtils.compareDates(eventItem0.endDateText.substring(0, 16), curDate.substring(0, 16)) == CalendarConstants.dateBefore))
                    showThis = false;
            }

            // Only events whose start date equals the selected day are listed, so events that
            // start on other days of the loaded range are dropped.
            if ((eventItem0.start.toIsoString().equals(calendarDay.toIsoString())) && (showThis)) {

                EventRow item = new EventRow();
                item.title = eventItem0.title;
                item.subtitle = eventItem0.timeText;
                item.color = eventItem0.calendarColor;
                item.rruleText = CalendarUtils.describeRepeat(eventItem0.repeatRule);
                // onItemClick passes adapter.getItemId(position) to openEvent, so the value
                // stored here is what gets opened.
                item.id = eventItem0.eventId;
                itemRowsList.add(item);
            }
        }
        RecyclerView rv = (RecyclerView) findViewById(R.id.rvAnimals);
        rv.setLayoutManager(new LinearLayoutManager(this));

        // Create adapter for the rows of the selected day
        adapter = new EventListAdapter(this, itemRowsList);
        adapter.setOnItemClickListener(this);
        // Attach the adapter to the recyclerview to populate items
        rv.setAdapter(adapter);
    }

    /**
     * Back and Home close the popup; returning false reports the key as not handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ||
                keyCode == KeyEvent.KEYCODE_HOME) {
            CalendarUtils.log(8, "onKeyDown1", "KEYCODE_BACK" + "1");
            this.finish();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up events for Back and Home return false without reaching super.
        if (keyCode != KeyEvent.KEYCODE_BACK &&
                keyCode != KeyEvent.KEYCODE_HOME) {
            return super.onKeyUp(keyCode, event);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Toast.makeText(getApplicationContext(), "activity touch",Toast.LENGTH_LONG);
        return false;
    }
}
