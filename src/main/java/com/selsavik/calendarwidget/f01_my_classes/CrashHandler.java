package com.selsavik.calendarwidget.f01_my_classes;

import android.content.Context;
import android.content.Intent;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	// Members ////////////////////////////////////////////////////////////////
	private final Context context;
	/**
	 * The activity started with the stack trace. It receives the trace as a "stackTrace" String
	 * extra.
	 */
	Class<?> reportActivity;
	
	// Methods ////////////////////////////////////////////////////////////////
	/**
	 * Create the handler.
	 * 
	 * @param context Context used to store the crash report and to start
	 *        the report activity.
	 * @param reportActivity Class that creates the view with the debug error report.
	 *        The following contract is ensured for the consumer of this crash
	 *        handler: An <code>Intent</code> containing an extra String holding
	 *        the stack trace will be used to start the activity.
	 */
	public CrashHandler(final Context context, final Class<?> reportActivity) {
		this.context = context;
		this.reportActivity = reportActivity;
	}

	/**
	 * Creates a new CrashHandler and sets it as the default uncaught
	 * exception handler ({@link Thread#setDefaultUncaughtExceptionHandler}).
	 */
	public static void install(final Context context, final Class<?> reportActivity) {
		// Replaces the process-wide default handler for every thread. The previous handler is not
		// kept or called.
		CrashHandler crashHandler = new CrashHandler(context, reportActivity);
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
	}

	/**
	 * Handles the uncaught exception on the current thread.
	 * 
	 * @param thread Thread that has an uncaught exception
	 * @param e Exception that has caused the <code>thread</code> to terminate
	 *        with this uncaught exception
	 */
	@Override
	public void uncaughtException(final Thread thread, final Throwable e) {
		// Get the stack trace
		final StringWriter result = new StringWriter();
		// The handler keeps its context for as long as it stays installed.
		final PrintWriter printerWriter = new PrintWriter(result);
		
		// Writes the full trace, including any "Caused by" sections, into the in-memory writer.
		e.printStackTrace(printerWriter);
		
		// And print it to the LogCat
		System.err.println(result);
		
		// Store the crash report in the log
		CalendarUtils.logError(result.toString(), context);
				
		// Start the activity that shows the debug info
		final Intent intent = new Intent(context, reportActivity);
		// The key must match what CrashReportActivity reads.
		intent.putExtra("stackTrace", result.toString());
		// Needed because the stored context need not be an Activity, and starting an activity from
		// a non-Activity context requires a new task.
		intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);		
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		// The main looper is dead after an uncaught exception, so the process is ended.
		android.os.Process.killProcess(android.os.Process.myPid());
	}	
}
