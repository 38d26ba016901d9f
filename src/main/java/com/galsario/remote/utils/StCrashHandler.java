/*
 * Replaces the process-wide default uncaught-exception handler. On a crash on any thread it turns
 * the throwable into text and starts CrashReportActivity in a new, cleared task with that text
 * under the "StackTrace" extra. It then ends the process. Handlers come from install, which makes
 * a fresh one on each call, or from the lazily created shared instance, which has no context until
 * register is called.
 */
package com.galsario.remote.utils;

import android.content.Context;
import android.content.Intent;

import com.galsario.remote.CrashReportActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StCrashHandler implements Thread.UncaughtExceptionHandler {

	public final static String TAG = "ST-CrashHandler";
	public final static StLogger LOG = StLogger.instance(TAG, StLogger.LOG_LEVEL_DEBUG);

	private static StCrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;
	private String stackTrace;

	private StCrashHandler() {
	}

	/**
	 * The handler made here is separate from the shared instance, and the previous default handler
	 * is not recorded.
	 */
	public static void install(Context context) {
		Thread.setDefaultUncaughtExceptionHandler(new StCrashHandler(context));
	}

	private StCrashHandler(Context context) {
		this.context = context;
	}

	public static synchronized StCrashHandler getInstance() {
		if (instance == null) {
			instance = new StCrashHandler();
		}
		return instance;
	}

	/**
	 * register for all uncaught crashes
	 */
	public void register(Context context) {
		this.context = context;
		// Reads the current default before the next line replaces it, so defaultHandler keeps the
		// handler that was in place until now.
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * handle uncaught while crashing
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		this.stackTrace = getStackTraceString(ex);

		Intent intent = new Intent(context, CrashReportActivity.class);
		// NEW_TASK lets a context that is not an Activity start the activity, and CLEAR_TASK,
		// which only takes effect together with NEW_TASK, drops the task's earlier activities.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("StackTrace", stackTrace);
		context.startActivity(intent);

		// Ends the process right after asking for the report screen; System.exit(10) follows as a
		// second exit path.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	}

	/**
	 * Keeps the text after the last dot of the trace's first line:
	 * "java.lang.IllegalStateException: bad" becomes " [ IllegalStateException: bad ]".
	 */
	private String formatErrorTag(String stackTrace) {
		String className = null;
		String[] stArray = stackTrace.split("\n");
		if (stArray != null && stArray.length > 0) {
			String[] paths = stArray[0].split("\\.");
			if (paths != null && paths.length > 0) {
				className = paths[paths.length - 1];
				className = " [ " + className + " ]";
			}
		}
		return className;
	}

	/**
	 * printStackTrace already lists causes as "Caused by" sections, and the loop then prints each
	 * cause again as a full trace of its own.
	 */
	private String getStackTraceString(Throwable tr) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		tr.printStackTrace(pw);
		Throwable cause = tr.getCause();
		while (cause != null) {
			cause.printStackTrace(pw);
			cause = cause.getCause();
		}
		String result = sw.toString();
		pw.close();
		return result;
	}
}
