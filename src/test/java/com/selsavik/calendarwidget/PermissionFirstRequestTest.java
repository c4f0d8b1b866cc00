/*
 * Runs f27_ActivityPermissionFirstRequest as the configure activity of widget 7 and follows its
 * READ_CALENDAR request. start checks that a result of OK with the widget id is already set once
 * the activity is set up, before any permission answer, and every test starts through it. The
 * activity then asks for the permission and finishes on the answer. It finishes at once when the
 * permission is held, or when a refusal left no rationale due.
 */
package com.selsavik.calendarwidget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 11: the widget's configure activity returns the widget id and asks for READ_CALENDAR once. */
@RunWith(RobolectricTestRunner.class)
public class PermissionFirstRequestTest {
    private static final String[] CALENDAR = {Manifest.permission.READ_CALENDAR};

    private f27_ActivityPermissionFirstRequest start() {
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        f27_ActivityPermissionFirstRequest activity = Robolectric.buildActivity(f27_ActivityPermissionFirstRequest.class, configure).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // -1 as the default makes a missing extra fail.
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        return activity;
    }

    @Test
    public void returnsWidgetIdAndAsksForCalendarUntilAnswered() {
        f27_ActivityPermissionFirstRequest activity = start();
        assertArrayEquals(CALENDAR, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Request code 10 answered with a grant finishes the activity.
        activity.onRequestPermissionsResult(10, CALENDAR, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());

        // Once the application holds the permission, a new start asks nothing and finishes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALENDAR);
        activity = start();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doesNotAskAgainOnceRefusedForGood() {
        // Refused once: the rationale is due, so it asks again.
        f27_ActivityPermissionFirstRequest activity = start();
        activity.onRequestPermissionsResult(10, CALENDAR, new int[]{PackageManager.PERMISSION_DENIED});
        // The shadow package manager answers the rationale query from this setting.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(CALENDAR[0], true);
        assertArrayEquals(CALENDAR, shadowOf(start()).getLastRequestedPermission().requestedPermissions);
        // Refused with "don't ask again": no rationale any more, so it only closes.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(CALENDAR[0], false);
        // The first start asked with no rationale set. This one follows a recorded refusal with no
        // rationale due, and requests nothing.
        activity = start();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(activity.isFinishing());
    }
}
