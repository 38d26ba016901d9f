/*
 * Turns the two stream status constants into names for logs; any other integer gives UNKNOWN.
 */
package com.galsario.remote.video.stream;

public final class StreamStatus {
    public static String toName(int status) {
        switch (status) {
            case VideoStream.StatusValues.PAUSED:
                return "PAUSED";
            case VideoStream.StatusValues.RUNNING:
                return "RUNNING";
            default:
                return "UNKNOWN";
        }
    }
}
