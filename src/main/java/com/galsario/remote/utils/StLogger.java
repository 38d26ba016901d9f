/*
 * Provides tagged loggers that only filter by level in Java and hand every accepted message to the
 * native "stlog" library loaded in the static block. A message passes only when both the shared
 * global level and the logger's own fixed level are at or below the message's level. The global
 * level, external log directory and file name are static and shared by every logger. setContext
 * only chooses the directory, and the native side sees it the next time setExternalLogEnable runs,
 * so setContext should be called first. Changes to the global level go to the native side and to
 * at most one listener.
 */
package com.galsario.remote.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMembers;

@Keep
@KeepPublicClassMembers
public class StLogger {

	/**
	 * Starts at ALL (1), so until setGlobalLogLevel is called only each logger's own level filters
	 * messages.
	 */
	private static int globalLogLevel = StLogger.LOG_LEVEL_ALL;
	/**
	 * Used as the log directory until setContext chooses another one.
	 */
	private static String externalLogPath = "/mnt/sdcard";
	private static String externalLogFile = "Galsario.log";

	private String tag = "ST-Main";
	private int level;

	/**
	 * Only one listener is kept; setting a new one replaces the old one, and null removes it.
	 */
	private static LogLevelListener levelListener = null;

	public interface LogLevelListener {
		void onLevelChanged(int level);
	}

	/**
	 * Levels rise with severity: a message at level L passes a threshold T when T <= L, and NONE
	 * (7) is above every message level, so it blocks all of them.
	 */
	public static final int LOG_LEVEL_ALL = 1;
	public static final int LOG_LEVEL_VERBOSE = 2;
	public static final int LOG_LEVEL_DEBUG = 3;
	public static final int LOG_LEVEL_INFO = 4;
	public static final int LOG_LEVEL_WARN = 5;
	public static final int LOG_LEVEL_ERROR = 6;
	public static final int LOG_LEVEL_NONE = 7;

	static {
		// A load failure is only logged; each native method called later then throws
		// UnsatisfiedLinkError.
		try {
			System.loadLibrary("stlog");
		} catch (java.lang.UnsatisfiedLinkError e) {
			Log.e("StLog", "StLogger load library failed.", e);
		}
	}

	private StLogger(String tag, int level) {
		this.tag = tag;
		this.level = level;
	}

	private boolean isLoggable(int logLevel) {
		// Both thresholds must pass: with global DEBUG (3) and a logger at INFO (4), d at level 3
		// is dropped because 4 > 3, while w at level 5 passes.
		if ((globalLogLevel <= logLevel) && (level <= logLevel))
			return true;
		return false;
	}

	public static String getExternalLogFile() {
		// Appends ".0" ("Galsario.log.0"); setExternalLogEnable passes the plain name without the
		// suffix to the native side.
		return externalLogFile + ".0";
	}

	public static String getExternalLogPath() {
		return externalLogPath;
	}

	public static int getGlobalLogLevel() {
		return globalLogLevel;
	}

	public static StLogger instance(String tag, int level) {
		return new StLogger(tag, level);
	}

	private native static void nativePrintLog(int level, String tag, String log);

	private native static void nativeSetLogLevel(int level);

	private native static void nativeSetExternalLogEnable(boolean enable, String path, String file);

	/**
	 * Goes straight to the native side with no check of either level.
	 */
	public static void printLog(int logLevel, String tag, String log) {
		nativePrintLog(logLevel, tag, log);
	}

	public static void setContext(Context context) {
		// The order of choice is the primary external storage directory if storage is mounted and
		// the directory exists, then the app's external cache directory, then "/mnt/sdcard".
		// Without mounted storage it uses the internal cache directory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			if (path.exists()) {
				externalLogPath = path.getPath();
			} else {
				path = context.getExternalCacheDir();
				if (path.exists()) {
					externalLogPath = path.getPath();
				} else {
					Log.e("StLog", "StLogger cannot find mounted storage path, force fallback to hardcoded /mnt/sdcard");
					externalLogPath = "/mnt/sdcard";
				}
			}
		} else {
			externalLogPath = context.getCacheDir().getPath();
		}
	}

	public static void setExternalLogEnable(boolean enable) {
		nativeSetExternalLogEnable(enable, externalLogPath, externalLogFile);
	}

	public static void setGlobalLogLevel(int level) {
		// Updates the Java copy, then the native side, then the listener; the value is not checked
		// against the LOG_LEVEL range.
		globalLogLevel = level;
		nativeSetLogLevel(level);
		if (levelListener != null)
			levelListener.onLevelChanged(level);
	}

	public static void setOnGlobalLogLevelChangedListener(
			LogLevelListener listener) {
		levelListener = listener;
	}
	
	public void d(String logString) {
		if (isLoggable(LOG_LEVEL_DEBUG))
			nativePrintLog(LOG_LEVEL_DEBUG, tag, logString);
	}

	public void d(String logString, Throwable e) {
		// The stack trace is appended after a newline and the result goes through d, so the same
		// level check applies, but the string is built even when it will be dropped.
		d(logString + "\n" + Log.getStackTraceString(e));
	}

	/**
	 * Each ...able method lets callers skip building a message that would be dropped, as the zoom
	 * classes do before each message.
	 */
	public boolean dable() {
		return isLoggable(LOG_LEVEL_DEBUG);
	}

	public void e(String logString) {
		if (isLoggable(LOG_LEVEL_ERROR))
			nativePrintLog(LOG_LEVEL_ERROR, tag, logString);
	}

	public void e(final String logString, Throwable e) {
		e(logString + "\n" + Log.getStackTraceString(e));
	}
	
	public boolean eable() {
		return isLoggable(LOG_LEVEL_ERROR);
	}

	public void i(String logString) {
		if (isLoggable(LOG_LEVEL_INFO))
			nativePrintLog(LOG_LEVEL_INFO, tag, logString);
	}

	public void i(String logString, Throwable e) {
		i(logString + "\n" + Log.getStackTraceString(e));
	}
	
	public boolean iable() {
		return isLoggable(LOG_LEVEL_INFO);
	}

	public void v(String logString) {
		if (isLoggable(LOG_LEVEL_VERBOSE))
			nativePrintLog(LOG_LEVEL_VERBOSE, tag, logString);
	}

	public void v(String logString, Throwable e) {
		v(logString + "\n" + Log.getStackTraceString(e));
	}

	/**
	 * A logger created at DEBUG has a level of 3, which is above VERBOSE (2), so vable returns
	 * false for it whatever the global level is.
	 */
	public boolean vable() {
		return isLoggable(LOG_LEVEL_VERBOSE);
	}

	public void w(String logString) {
		if (isLoggable(LOG_LEVEL_WARN))
			nativePrintLog(LOG_LEVEL_WARN, tag, logString);
	}

	public void w(String logString, Throwable e) {
		w(logString + "\n" + Log.getStackTraceString(e));
	}

	public boolean wable() {
		return isLoggable(LOG_LEVEL_WARN);
	}

}
