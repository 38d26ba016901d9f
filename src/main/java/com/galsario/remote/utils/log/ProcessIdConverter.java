/*
 * Logback pattern converter that writes the process id, read once at class load, into every log
 * event.
 */
package com.galsario.remote.utils.log;

import ch.qos.logback.classic.pattern.ClassicConverter;
import ch.qos.logback.classic.spi.ILoggingEvent;

public class ProcessIdConverter extends ClassicConverter {
    private static final String PID = String.valueOf(android.os.Process.myPid());

    @Override
    public String convert(ILoggingEvent event) {
        return PID;
    }
}
