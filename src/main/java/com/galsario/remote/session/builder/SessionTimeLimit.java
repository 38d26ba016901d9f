/*
 * Holds a session's time-limit settings, copied from a service token's session control: a maximum
 * duration, a warning time, and the messages for the start and the warning. The start time is read
 * from the uptime clock when the object is built, while expired and warned are mutable flags that
 * this class never sets.
 */
package com.galsario.remote.session.builder;

import android.os.SystemClock;

import com.galsario.braravik.json.BraravikServiceTokenJson;

import java.io.Serializable;

public class SessionTimeLimit implements Serializable {
    public final int maxDuration;
    public final String initMsg;
    public final int warnTime;
    public final String warnMsg;
    public final long startTime;

    public boolean expired;
    public boolean warned;

    private SessionTimeLimit(int maxDuration, String initMsg, int warnTime, String warnMsg) {
        this.maxDuration = maxDuration;
        this.initMsg = initMsg;
        this.warnTime = warnTime;
        this.warnMsg = warnMsg;
        // uptimeMillis does not advance during deep sleep, so any elapsed time measured against
        // startTime leaves out time spent asleep.
        this.startTime = SystemClock.uptimeMillis();
    }

    public static SessionTimeLimit from(BraravikServiceTokenJson.SessionControl control) {
        return new SessionTimeLimit(
                control.maxDuration,
                control.initMsg,
                control.warnTime,
                control.warnMsg
        );
    }
}
