/*
 * Forwards log lines that carry numeric priorities to the ST-Log SLF4J logger. Values 2 to 6 map
 * onto trace, debug, info, warn and error, the same numbers Android's Log priorities use.
 */
package com.galsario.logger;

import androidx.annotation.Keep;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JNI {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Log");
    @Keep
    public static void log(int level, String msg) {
        switch (level) {
            case 2: // TRACE
                try {
                    LOG.trace(msg);
                } catch (IllegalStateException ex) {
                    // ignored
                }
                break;
            case 3: // DEBUG
                try {
                    LOG.debug(msg);
                } catch (IllegalStateException ex) {
                    // ignored
                }
                break;
            case 4: // INFO
                try {
                    LOG.info(msg);
                } catch (IllegalStateException ex) {
                    // ignored
                }
                break;
            case 5: // WARN
                try {
                    LOG.warn(msg);
                } catch (IllegalStateException ex) {
                    // ignored
                }
                break;
            case 6: // ERROR
                try {
                    LOG.error(msg);
                } catch (IllegalStateException ex) {
                    // ignored
                }
                break;
        }
    }
}
