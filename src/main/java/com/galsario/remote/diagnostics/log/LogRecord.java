package com.galsario.remote.diagnostics.log;

/**
 * A record the diagnostics log keeps; the settings' log table shows each one as a LogEntry.
 */
public interface LogRecord {
}
