package com.galsario.remote.diagnostics.log;

/**
 * One line of the diagnostics log as the log table shows it: when, how severe, what part, what happened.
 */
public class LogEntry implements LogRecord {
	private final String date;
	private final String level;
	private final String category;
	private final String description;

	public LogEntry(String date, String level, String category, String description) {
		this.date = date;
		this.level = level;
		this.category = category;
		this.description = description;
	}

	public String getDate() {
		return date;
	}

	public String getLevel() {
		return level;
	}

	public String getCategory() {
		return category;
	}

	public String getDescription() {
		return description;
	}
}
