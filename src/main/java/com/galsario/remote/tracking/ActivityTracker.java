package com.galsario.remote.tracking;

import android.content.Context;
import android.os.SystemClock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Usage session of the screens that report it: the session starts with the first started screen
 * and ends when the last one stops. Nothing is counted while the user has turned tracking off (the
 * "USRTRACK" setting, on by default).
 */
public final class ActivityTracker {
    private static final Logger logger = LoggerFactory.getLogger("ST-Tracking");

    private static boolean trackingEnabled = true;
    private static int startedScreens;
    private static long sessionStart;

    private ActivityTracker() {
    }

    public static synchronized void setTrackingEnabled(Context context, boolean enabled) {
        trackingEnabled = enabled;
        if (!enabled) {
            startedScreens = 0;
        }
    }

    public static synchronized void startSession(Context context) {
        if (!trackingEnabled) {
            return;
        }
        if (startedScreens++ == 0) {
            sessionStart = SystemClock.elapsedRealtime();
            logger.trace("session started by {}", context.getClass().getSimpleName());
        }
    }

    public static synchronized void endSession(Context context) {
        if (!trackingEnabled || startedScreens == 0) {
            return;
        }
        if (--startedScreens == 0) {
            logger.trace("session ended by {} after {} ms", context.getClass().getSimpleName(),
                    SystemClock.elapsedRealtime() - sessionStart);
        }
    }
}
