/*
 * Logback pattern converter that writes the id of the thread calling convert, read anew for each
 * event.
 */
package com.galsario.remote.utils.log;

import ch.qos.logback.classic.pattern.ClassicConverter;
import ch.qos.logback.classic.spi.ILoggingEvent;

public class ThreadIdConverter extends ClassicConverter {
    @Override
    public String convert(ILoggingEvent event) {
        return String.valueOf(android.os.Process.myTid());
    }
}
