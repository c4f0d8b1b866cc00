/*
 * Stand-in for the device's calendar provider (authority com.android.calendar): a host part, used
 * by the tests and the start (LauncherStart), registered there with
 * Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarContract.AUTHORITY), not in
 * the app's manifest. An in-memory SQLite database, filled by insert on Calendars.CONTENT_URI and
 * Events.CONTENT_URI, serves the calendars (the four columns of CalendarQuery) and
 * Instances/when/<begin>/<end> (the columns of EventLoader: the events that overlap [begin, end),
 * with their calendar's name and colour, filtered by the caller's selection and sorted by its sort
 * order). Like the device's provider it refuses a query without READ_CALENDAR. It is plain: a
 * recurring event is one instance at its own dtstart (its rrule is only handed back, no recurrence
 * is expanded), and update and delete are not served.
 */
package com.selsavik.calendarwidget.stubs;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class CalendarProviderStub extends ContentProvider {

    private static final int CALENDARS = 1;
    private static final int EVENTS = 2;
    private static final int INSTANCES = 3;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(CalendarContract.AUTHORITY, "calendars", CALENDARS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "events", EVENTS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "instances/when/#/#", INSTANCES);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // a null name keeps the database in memory, so each provider starts empty
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " calendar_displayName TEXT, calendar_color INTEGER, account_name TEXT)");
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " calendar_id INTEGER, title TEXT, description TEXT, dtstart INTEGER,"
                        + " dtend INTEGER, allDay INTEGER DEFAULT 0, rrule TEXT)");
                // one instance per event; the calendar's name and colour come by the join
                db.execSQL("CREATE VIEW instances AS SELECT e._id AS _id, e._id AS event_id,"
                        + " e.calendar_id AS calendar_id, e.title AS title, e.description AS description,"
                        + " e.dtstart AS \"begin\", e.dtend AS \"end\", e.allDay AS allDay, e.rrule AS rrule,"
                        + " c.calendar_displayName AS calendar_displayName,"
                        + " c.calendar_color AS displayColor, c.calendar_color AS calendar_color"
                        + " FROM events e JOIN calendars c ON e.calendar_id = c._id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // as the device's provider, a read needs READ_CALENDAR
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission Denial: reading " + uri + " requires " + Manifest.permission.READ_CALENDAR);
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        switch (MATCHER.match(uri)) {
            case CALENDARS:
                return db.query("calendars", projection, selection, selectionArgs, null, null, sortOrder);
            case INSTANCES:
                // an instance overlaps [begin, end) when it starts before end and ends after begin
                String begin = uri.getPathSegments().get(2);
                String end = uri.getPathSegments().get(3);
                String where = "\"begin\" < ? AND \"end\" > ?";
                if (selection != null && selection.trim().length() > 0) {
                    where = where + " AND (" + selection + ")";
                }
                int extra = selectionArgs == null ? 0 : selectionArgs.length;
                String[] args = new String[2 + extra];
                args[0] = end;
                args[1] = begin;
                for (int i = 0; i < extra; i++) {
                    args[2 + i] = selectionArgs[i];
                }
                return db.query("instances", projection, where, args, null, null, sortOrder);
            // A query on Events.CONTENT_URI also ends here with IllegalArgumentException, whereas
            // the device's calendar provider answers queries on events.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table;
        switch (MATCHER.match(uri)) {
            case CALENDARS:
                table = "calendars";
                break;
            case EVENTS:
                // An event row needs no eventTimezone here, while the device's provider refuses an
                // event insert without one.
                table = "events";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // No permission is checked and no change is notified. The device's provider requires
        // WRITE_CALENDAR for a write, and afterwards notifies content observers and sends the
        // PROVIDER_CHANGED broadcast; none of that comes from here.
        long id = helper.getWritableDatabase().insertOrThrow(table, null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here; the device's provider returns a MIME type for each URI it serves.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The calendar stand-in is filled by insert only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The calendar stand-in is filled by insert only");
    }

    /**
     * Fills the provider behind the resolver from a sample file (see stubs/host/sample_events.txt).
     * Lines are '|'-separated, '#' starts a comment line:
     * calendar|name|colour (#RRGGBB or #AARRGGBB)|account
     * event|calendar name|day offset from today|start HH:mm or all-day|end HH:mm|title|description|rrule
     * A timed event is placed on today + offset in the default time zone; an all-day event is
     * stored, as the device's provider stores it, from UTC midnight of that date to the next.
     */
    public static void loadSample(ContentResolver resolver, Reader source) throws IOException {
        Map<String, Long> calendarIds = new HashMap<String, Long>();
        BufferedReader reader = new BufferedReader(source);
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++) {
                f[i] = f[i].trim();
            }
            ContentValues values = new ContentValues();
            if (f[0].equals("calendar")) {
                values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, f[1]);
                values.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.parseColor(f[2]));
                values.put(CalendarContract.Calendars.ACCOUNT_NAME, f[3]);
                Uri row = resolver.insert(CalendarContract.Calendars.CONTENT_URI, values);
                calendarIds.put(f[1], ContentUris.parseId(row));
            } else if (f[0].equals("event")) {
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DATE, Integer.parseInt(f[2]));
                long start;
                long end;
                boolean allDay = f[3].equals("all-day");
                if (allDay) {
                    Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    utc.clear();
                    utc.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
                    start = utc.getTimeInMillis();
                    utc.add(Calendar.DATE, 1);
                    end = utc.getTimeInMillis();
                } else {
                    start = atTime(day, f[3]);
                    end = atTime(day, f[4]);
                }
                values.put(CalendarContract.Events.CALENDAR_ID, calendarIds.get(f[1]));
                values.put(CalendarContract.Events.TITLE, f[5]);
                values.put(CalendarContract.Events.DESCRIPTION, f[6]);
                values.put(CalendarContract.Events.DTSTART, start);
                values.put(CalendarContract.Events.DTEND, end);
                values.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);
                values.put(CalendarContract.Events.RRULE, f.length > 7 && f[7].length() > 0 ? f[7] : null);
                resolver.insert(CalendarContract.Events.CONTENT_URI, values);
            } else {
                throw new IOException("Unknown sample line: " + line);
            }
        }
    }

    private static long atTime(Calendar day, String hhmm) {
        Calendar c = (Calendar) day.clone();
        String[] parts = hhmm.split(":");
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
