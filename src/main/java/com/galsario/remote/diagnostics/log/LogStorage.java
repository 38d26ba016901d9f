package com.galsario.remote.diagnostics.log;

import java.util.ArrayList;

/**
 * The diagnostics records of this run, oldest first.
 */
public class LogStorage {
	private static final ArrayList<LogRecord> records = new ArrayList<LogRecord>();

	public static synchronized ArrayList<LogRecord> getRecords() {
		return new ArrayList<LogRecord>(records);
	}
}
