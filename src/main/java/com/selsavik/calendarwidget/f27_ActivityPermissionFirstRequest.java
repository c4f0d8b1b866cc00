/*
 * Requests the READ_CALENDAR permission from an activity that always reports RESULT_OK with the
 * incoming widget id. onCreate sets that result first, then finishes at once if the permission is
 * held or was asked for before with no rationale to show. Otherwise it records the request in the
 * permissionStatus preferences and starts the system prompt. onRequestPermissionsResult sets the
 * same result and finishes, whatever the user chose.
 */
package com.selsavik.calendarwidget;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

public class f27_ActivityPermissionFirstRequest extends Activity {

    private SharedPreferences permissionPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int appWidgetId = -1;

        // pass the widget id back to the caller
        Intent intent = getIntent();
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The result is set before any finish, so the caller gets RESULT_OK and the widget id on
        // every path, granted or not.
        setResult(RESULT_OK, resultValue);

        int perm = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR);
        if (perm == PackageManager.PERMISSION_GRANTED) {
            /* no need to show the permission request window if permission is already present */
            finish();
        } else {
            // This returns false both before the first request and after further prompts were
            // refused, so it alone cannot tell those cases apart.
            boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CALENDAR);

            // get permission stored earlier
            permissionPreferences = getSharedPreferences("permissionStatus", Context.MODE_PRIVATE);
            // The stored flag tells those cases apart: it is true only after this activity has
            // issued a request.
            boolean wasRequestedBefore = permissionPreferences.getBoolean(Manifest.permission.READ_CALENDAR, false);

            if (!shouldShowRationale && wasRequestedBefore) {
                // requested before and no rationale to show: don't ask again
                finish();
            } else {
                // The flag is written before requesting, so the next launch can tell a refused
                // request from a first one.
                permissionPreferences.edit().putBoolean(Manifest.permission.READ_CALENDAR, true).apply();
                // The outcome arrives in onRequestPermissionsResult, which does not read the
                // request code or the grant results.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALENDAR}, 10);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        int appWidgetId = -1;

        // pass the widget id back to the caller
        Intent intent = getIntent();
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The same result as in onCreate is set again, because the activity finishes here whether
        // or not permission was granted.
        setResult(RESULT_OK, resultValue);
        finish();
    }

}
