/*
 * Exercises the crash path in one pass: CrashHandler is installed as the default
 * uncaught-exception handler and handed an IllegalStateException directly. The test then checks
 * three things: the process was marked killed, log.txt in the app's files directory holds the
 * exception's first trace line, and the next started intent names CrashReportActivity. That
 * activity, built from the same intent, must show the trace at the start of its report field.
 */
package com.selsavik.calendarwidget.f01_my_classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.widget.EditText;

import com.selsavik.calendarwidget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.nio.file.Files;

/** Job 14: an uncaught exception is written to the log, CrashReportActivity shows it and the process ends. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void uncaughtExceptionIsLoggedAndShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The default handler is saved here and restored in finally, so the crash handler does not
        // stay installed for later tests in the same JVM, even if the call throws.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        try {
            CrashHandler.install(app, CrashReportActivity.class);
            // The handler is invoked by hand on the current thread rather than through a real
            // throw, so the test thread survives to make its checks.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // This is Throwable.toString() of the exception passed in: the class name, a colon and a
        // space, then the message.
        String trace = "java.lang.IllegalStateException: boom";
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(new String(Files.readAllBytes(app.getFileStreamPath("log.txt").toPath())).contains(trace));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CrashReportActivity.class.getName(), started.getComponent().getClassName());
        // The activity is built from the intent the handler actually started, so it sees that
        // intent's contents rather than an empty one.
        CrashReportActivity activity = Robolectric.buildActivity(CrashReportActivity.class, started).setup().get();
        assertTrue(((EditText) activity.findViewById(R.id.report)).getText().toString().startsWith(trace));
    }
}
