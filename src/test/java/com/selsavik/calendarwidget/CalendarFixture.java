/*
 * Call withEvents before building an activity, so its queries reach the registered provider and
 * find the permission granted. The lines are joined with '\n', one record each. A read failure
 * becomes an IllegalStateException, so tests need not declare IOException.
 */
package com.selsavik.calendarwidget;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.provider.CalendarContract;

import com.selsavik.calendarwidget.stubs.CalendarProviderStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.StringReader;

/** Test setup: the calendar stand-in filled with the given sample lines, READ_CALENDAR granted. */
public final class CalendarFixture {

    public static Application withEvents(String... lines) {
        Application app = RuntimeEnvironment.getApplication();
        // Registration comes before loadSample, which writes through the resolver and needs the
        // authority in place.
        Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        StringBuilder text = new StringBuilder();
        for (String line : lines) text.append(line).append('\n');
        try {
            CalendarProviderStub.loadSample(app.getContentResolver(), new StringReader(text.toString()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return app;
    }
}
