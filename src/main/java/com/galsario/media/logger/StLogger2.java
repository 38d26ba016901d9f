/*
 * Forwards text with an integer severity to a single SLF4J logger named ST-Main, picking the SLF4J
 * method through a switch on the level.
 */
package com.galsario.media.logger;

import androidx.annotation.Keep;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StLogger2 {
    /**
     * Every call shares this one logger, whoever calls it.
     */
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    @Keep
    public static void logWrite(int level, String s) {
        switch (level) {
            case 2: // VERBOSE
                logger.trace(s);
                break;
            case 3: // DEBUG
                logger.debug(s);
                break;
            case 4: // INFO
                logger.info(s);
                break;
            case 5: // WARN
                logger.warn(s);
                break;
            case 6: // ERROR
                logger.error(s);
                break;
            // Any other level, such as 0, 1 or 7, is dropped silently.
            default:
                break;
        }
    }
}
