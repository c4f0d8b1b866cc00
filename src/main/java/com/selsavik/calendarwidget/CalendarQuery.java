package com.selsavik.calendarwidget;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

public class CalendarQuery {
    private static final String[] CALENDAR_PROJECTION = {
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.CALENDAR_COLOR,
            CalendarContract.Calendars.ACCOUNT_NAME
    };

    /**
     * Queries all calendars on the device for their IDs, display names, colors and account names.
     */
    public static Cursor queryCalendars(Context context) {
        // Reads the whole Calendars table with no filter. This needs READ_CALENDAR, the query may
        // return null, and the caller owns closing the cursor.
        Uri.Builder uriBuilder = CalendarContract.Calendars.CONTENT_URI.buildUpon();
        Uri uri = uriBuilder.build();

        ContentResolver contentResolver = context.getContentResolver();

        return contentResolver.query(uri,
                CALENDAR_PROJECTION,
                null,   // No "where" selection clause, return everything
                null,   // No selection arguments
                null);   // No sort order needed either
    }
}
