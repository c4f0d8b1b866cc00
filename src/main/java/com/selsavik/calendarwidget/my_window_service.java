/*
 * Runs a service that shows an overlay window anchored at the bottom of the screen, listing the
 * calendar events of one day chosen by year, month and date extras on the start intent. onCreate
 * builds the window and its RecyclerView. Each onStartCommand posts the foreground notification if
 * it is not already up, rebuilds the window if it was removed, then has refreshEvents reload the
 * day's events into the shared events list and refreshAdapter redraw it. Every close path removes
 * the view and sets contentView to null. On Android O and later it also stops foreground mode and
 * clears the flag, so the next start shows both again.
 */
package com.selsavik.calendarwidget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.selsavik.calendarwidget.adapter.EventListAdapter;
import com.selsavik.calendarwidget.f01_my_classes.CalendarConstants;
import com.selsavik.calendarwidget.f01_my_classes.CalendarDay;
import com.selsavik.calendarwidget.f01_my_classes.CalendarUtils;
import com.selsavik.calendarwidget.f01_my_classes.EventItem;
import com.selsavik.calendarwidget.f01_my_classes.EventRow;

import java.util.ArrayList;
import java.util.Calendar;

public class my_window_service extends Service implements EventListAdapter.OnItemClickListener {

    /**
     * The root view added to the WindowManager. Null means no window is shown, and onStartCommand
     * checks this to decide whether to rebuild the window.
     */
    View contentView;
    Context appContext;
    /**
     * The selected day at hour 15, minute 0. It is set by refreshEvents and used by the add-event
     * and open-calendar buttons.
     */
    Calendar dayCalendar;
    /**
     * Widget id taken from EXTRA_WIDGET_ID, or -1 when absent; with -1 the spec button does
     * nothing.
     */
    int widgetId = -1;
    /**
     * True while the foreground notification is posted. It is cleared on every close so that the
     * notification is posted again on the next start.
     */
    boolean foreground = false;
    /**
     * The same list object is handed to the adapter, and refreshEvents refills it in place rather
     * than replacing it.
     */
    ArrayList<EventRow> events = new ArrayList<EventRow>();
    EventListAdapter adapter;
    FrameLayout overlay;

    /**
     * Reads "prefParam" from the "prefs5" preferences file and returns "0" when it is unset;
     * refreshEvents hides the spec button when the value is "1".
     */
    private static String readPrefParam(Context context) {
        String user_selected = "";

        SharedPreferences settings_m = context.getSharedPreferences("prefs5", 0);
        user_selected = settings_m.getString("prefParam", "0");

        return user_selected;
    }

    // 1 shows the spec button, 0 hides it
    private int specVisibility = 1;

    /**
     * Runs only on Android O and later. It creates the channel, with importance raised from none
     * to low before creation, and enters foreground mode with notification id 17171. On earlier
     * versions nothing is posted.
     */
    private void startForegroundNotification() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String NOTIFICATION_CHANNEL_ID = "com.selsavik.calendarwidget";
            String channelName = "My Background Service 1";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
            chan.setSound(null,null);
            chan.setImportance(NotificationManager.IMPORTANCE_LOW);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            assert manager != null;
            manager.createNotificationChannel(chan);

            Notification notification =
                    new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                            .setOngoing(true)
                            .setSmallIcon(R.drawable.notification_list2_v15)
                            .setContentTitle("Agenda list is running in background")
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setCategory(NotificationCompat.CATEGORY_SERVICE)
                            .build();
            startForeground(17171, notification);

        }

    }

    /**
     * Creates a full-width, content-height overlay at the bottom of the screen and wires its
     * buttons. FLAG_NOT_TOUCH_MODAL lets touches outside the window pass to windows behind it, and
     * FLAG_WATCH_OUTSIDE_TOUCH still reports them as outside events.
     */
    public void showWindow() {

        final int layout_flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layout_flag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layout_flag = WindowManager.LayoutParams.TYPE_PHONE;
        }

        final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                layout_flag,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        mParams.gravity = android.view.Gravity.BOTTOM;
        mParams.setTitle("Load Average");

        WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // This FrameLayout becomes the window's root, because inflate with a non-null root
        // attaches the layout and returns that root. contentView is therefore this same object,
        // and its key handling covers the whole window.
        overlay = new FrameLayout(my_window_service.this) {

            // Back or Home closes the window
            public boolean dispatchKeyEvent(KeyEvent event) {
                boolean is_cancel = false;
                if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) || (event.getKeyCode() == KeyEvent.KEYCODE_HOME)) {
                    is_cancel = true;
                    closeWindow();
                } else {
                    return super.dispatchKeyEvent(event);
                }
                // Returning true marks the Back or Home event as consumed once the window is
                // closed.
                return is_cancel;
            }

        };

        contentView = li.inflate(R.layout.activity_events_list, overlay);

        ImageButton btn_close = (ImageButton) contentView.findViewById(R.id.form1_btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Removes the window and, on O and later, leaves foreground mode; the service
                // itself keeps running with no window until the next start command.
                removeWindowView();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    foreground = false;
                    stopForeground(true);
                }
            }
        });

        appContext = getApplicationContext();
        ImageButton im_btn_plus = (ImageButton) contentView.findViewById(R.id.form1_agenda_plus);
        im_btn_plus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Starts event creation for dayCalendar, which is hour 15 of the selected day,
                // before the window is removed.
                CalendarUtils.addEvent(appContext, dayCalendar);

                removeWindowView();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    foreground = false;
                    stopForeground(true);
                }
            }
        });

        ImageButton im_btn_app = (ImageButton) contentView.findViewById(R.id.form1_agenda_app);
        im_btn_app.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CalendarUtils.openCalendarApp(appContext, dayCalendar);
                closeWindow();
            }
        });

        Button header_caption = (Button) contentView.findViewById(R.id.form1_btn_cheader_caption);
        header_caption.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CalendarUtils.openCalendarApp(appContext, dayCalendar);
                closeWindow();
            }
        });

        Button im_btn_event = (Button) contentView.findViewById(R.id.form1_image_view_spec);
        im_btn_event.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Acts only for a positive widget id; with the default -1 the click is ignored and
                // the window stays open.
                if (widgetId > 0) {
                    CalendarUtils.openWidgetConfig(appContext, widgetId);
                    closeWindow();
                }
            }
        });
        // The view is added last, after every listener is set. From here contentView stays
        // non-null until a close path removes it.
        wm.addView(contentView, mParams);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate builds the window once, so the onStartCommand that follows finds contentView
        // set and skips rebuilding it.
        showWindow();
        setupRecycler();
    }

    /**
     * Requires contentView to be inflated already; the adapter gets the events list and this
     * service as its click listener.
     */
    void setupRecycler() {
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.rvAnimals);
        // set a LinearLayoutManager to handle Android
        // RecyclerView behavior
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // create an adapter over the event list and add it to the RecyclerView
        adapter = new EventListAdapter(this, events);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Must follow refreshEvents, which changes the list without notifying the adapter.
     */
    void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skips removal when a close path already removed the view, since removeView on a view
        // that is not attached throws.
        if (contentView != null) {
            WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
            wm.removeView(contentView);
            contentView = null;
        }
    }

    /**
     * Rebuilds the day view from the start intent: applies the spec-button preference, sets the
     * header caption, loads events around the selected day and keeps only those that start on it.
     */
    public void refreshEvents(Intent workIntent) {

        String user_selected = readPrefParam(appContext);

        if (user_selected.equals("1")) {
            specVisibility = 0;
        } else {
            specVisibility = 1;
        }

        Button current_spec = (Button) contentView.findViewById(R.id.form1_image_view_spec);
        if (specVisibility == 0) {
            current_spec.setVisibility(View.GONE);
        } else {
            current_spec.setVisibility(View.VISIBLE);
        }

        Bundle extras = workIntent.getExtras();
        int widget_id = -1;
        if (extras != null) {
            // This id comes from the "widget_id" extra, not EXTRA_WIDGET_ID, and only sets the
            // suffix of the per-widget preference keys. With no extras the suffix is "_-1".
            widget_id = extras.getInt("widget_id");
        }

        final String pref_widget_id = "_" + Integer.toString(widget_id);

        Calendar plus_calendar = Calendar.getInstance();
        // EXTRA_MONTH goes straight into Calendar.set, so it must be zero-based like
        // Calendar.MONTH. A missing extra gives -1 for that field.
        plus_calendar.set(workIntent.getIntExtra("com.selsavik.calendarwidget.EXTRA_YEAR", -1),
                workIntent.getIntExtra("com.selsavik.calendarwidget.EXTRA_MONTH", -1),
                workIntent.getIntExtra("com.selsavik.calendarwidget.EXTRA_DATE", -1),
                0, 0);

        dayCalendar = Calendar.getInstance();
        dayCalendar.set(workIntent.getIntExtra("com.selsavik.calendarwidget.EXTRA_YEAR", -1),
                workIntent.getIntExtra("com.selsavik.calendarwidget.EXTRA_MONTH", -1),
                workIntent.getIntExtra("com.selsavik.calendarwidget.EXTRA_DATE", -1),
                15, 0);

        Calendar start_calendar = Calendar.getInstance();
        start_calendar.set(workIntent.getIntExtra("com.selsavik.calendarwidget.EXTRA_YEAR", -1),
                workIntent.getIntExtra("com.selsavik.calendarwidget.EXTRA_MONTH", -1),
                workIntent.getIntExtra("com.selsavik.calendarwidget.EXTRA_DATE", -1),
                0, 0);
        // The load range runs from hour 0 of the day before to one second before hour 0 of the day
        // after. For a selected day D that covers D-1 through the end of D, and the loop below
        // keeps only events starting on D.
        start_calendar.add(Calendar.DATE, -1);

        Calendar end_calendar = Calendar.getInstance();
        end_calendar.set(workIntent.getIntExtra("com.selsavik.calendarwidget.EXTRA_YEAR", -1),
                workIntent.getIntExtra("com.selsavik.calendarwidget.EXTRA_MONTH", -1),
                workIntent.getIntExtra("com.selsavik.calendarwidget.EXTRA_DATE", -1),
                0, 0);
        end_calendar.add(Calendar.DATE, 1);
        end_calendar.add(Calendar.SECOND, -1);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final boolean am_pm_time_format = prefs.getBoolean("am_pm_time_format" + pref_widget_id, false);
        final boolean show_day_of_week = prefs.getBoolean("grid_show_day_of_week_in_popup_header" + pref_widget_id, false);
        final boolean hide_old_day_events = prefs.getBoolean("hide_events_before_now__day" + pref_widget_id, false);

        String month_title = CalendarUtils.getDateLabel(plus_calendar);
        if (show_day_of_week) {
            month_title = CalendarUtils.getWeekdayName(plus_calendar) + ", " + month_title;
        }
        Button captionButton = (Button) contentView.findViewById(R.id.form1_btn_cheader_caption);
        captionButton.setText(month_title);

        final EventLoader r = new EventLoader();

        CalendarDay startD = new CalendarDay(start_calendar);
        CalendarDay endD = new CalendarDay(end_calendar);
        CalendarDay selD = new CalendarDay(plus_calendar);

        // Both formatted strings must be at least 16 characters long: the first 10 are compared
        // for the day and the first 16 for the time cut-off.
        final String now_date = CalendarUtils.formatDate(Calendar.getInstance());
        final String selected_date = CalendarUtils.formatDate(plus_calendar);
        // is_today holds when the first 10 characters of both formatted values compare as
        // dateSame.
        final boolean is_today = (CalendarUtils.compareDates(now_date.substring(0, 10), selected_date.substring(0, 10)) == CalendarConstants.dateSame);

        boolean hide_old_events = false;
        // Past events are hidden only when the selected day is today and the per-widget hide
        // setting is on.
        if (is_today && hide_old_day_events) {
            hide_old_events = true;
        }

        // Events are loaded into r.allEvents, which the loop below reads.
        r.loadEvents(getApplicationContext(), startD, endD, false, am_pm_time_format, true, false, 0);

        // filter
        ArrayList<EventRow> events3 = new ArrayList<EventRow>();

        for (int i = 0; i < r.allEvents.items.size(); i++) {
            EventItem item = r.allEvents.items.get(i);

            boolean is_valid = true;
            // All-day events (allDay == 1) are never hidden. A timed event is dropped when its
            // end, compared to the minute, falls before now.
            if (hide_old_events && item.allDay != 1) {
                if (CalendarUtils.compareDates(item.endDateText.substring(0, 16), now_date.substring(0, 16)) == CalendarConstants.dateBefore) {
                    is_valid = false;
                }
            }

            // An event is kept only if its start matches selD's ISO string exactly and it passed
            // the time filter. Each kept event becomes one row with its id, title, calendar color,
            // time text and repeat description.
            if (item.start.toIsoString().equals(selD.toIsoString()) && is_valid) {
                EventRow row = new EventRow();

                row.id = item.eventId;
                row.title = item.title;
                row.color = item.calendarColor;
                row.subtitle = item.timeText;
                row.rruleText = CalendarUtils.describeRepeat(item.repeatRule);
                events3.add(row);
            }
        }

        // Clearing and refilling in place keeps the list object the adapter holds.
        events.clear();
        events.addAll(events3);
    }

    @Override
    public void onItemClick(View view, int position) {
        int index = position;
        // The adapter's item id at the clicked position is opened as the event id, and then the
        // window closes.
        CalendarUtils.openEvent(appContext, adapter.getItemId(index));

        closeWindow();
    }

    /**
     * Setting contentView to null after removal makes onStartCommand rebuild the window next time
     * and lets onDestroy skip removal.
     */
    public void removeWindowView() {
        if (contentView != null) {
            WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
            wm.removeView(contentView);
            contentView = null;
        }
    }

    /**
     * Hides the window and, on O and later, drops the foreground notification without stopping the
     * service.
     */
    public void closeWindow() {
        removeWindowView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            foreground = false;
            stopForeground(true);
        }
    }

    @Override
    public int onStartCommand(Intent workIntent, int flags, int startId) {
        // The widget id is refreshed on every start, so the spec button targets the widget of the
        // latest request.
        widgetId = workIntent.getIntExtra("com.selsavik.calendarwidget.EXTRA_WIDGET_ID", -1);

        if (!foreground) {
            foreground = true;
            startForegroundNotification();
        }
        if (contentView == null) {
            showWindow();
            setupRecycler();
        }
        // Order matters: the window and adapter must exist before refreshEvents fills the list and
        // refreshAdapter notifies it. START_NOT_STICKY means the system does not recreate the
        // service after killing it unless start requests are still pending.
        refreshEvents(workIntent);
        refreshAdapter();
        return START_NOT_STICKY;
    }

}
