/*
 * Observable state of one voice call: mic, source mic and speaker states, call state and call
 * start time. Each setter stores a value only when it differs, then calls setChanged and
 * notifyObservers with a NOTIFY code naming the field that changed. Observers then read the new
 * value through the getters. addObserver replays an update with NOTIFY_NONE so a new observer can
 * sync at once, while reset writes all fields without notifying anyone.
 */
package app.voice;

import android.os.SystemClock;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VoiceCallState extends Observable {
    public final static int SRC_NONE = 0;
    public final static int SRC_LOCAL = 1;
    public final static int SRC_REMOTE = 2;

    /**
     * Source-retained marker for lint checks, limiting an int to the three SRC values.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SRC_NONE, SRC_LOCAL, SRC_REMOTE})
    public @interface MicStateDef {}

    public final static int CALL_STATE_UNKNOWN = 0;
    public final static int CALL_STATE_IDLE = 1;
    public final static int CALL_STATE_CALLING = 2;
    public final static int CALL_STATE_IN_CALL = 3;
    public final static int CALL_STATE_STOPPED = 4;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            CALL_STATE_UNKNOWN, CALL_STATE_IDLE, CALL_STATE_CALLING,
            CALL_STATE_IN_CALL, CALL_STATE_STOPPED
    })

    public @interface CallStateDef {}

    private final Logger logger = LoggerFactory.getLogger("ST-Voice");

    /**
     * Passed as the argument of Observer.update to say which field changed.
     */
    public final static int NOTIFY_NONE = 0;
    public final static int NOTIFY_MIC = 1;
    public final static int NOTIFY_SRC_MIC = 2;
    public final static int NOTIFY_SPEAKER = 3;
    public final static int NOTIFY_CALL_STATE = 4;

    private int micState;
    private int srcMicState;
    private int speakerState;
    private int callState = CALL_STATE_IDLE;
    /**
     * Uptime milliseconds taken when the state enters IN_CALL; 0 before that and after reset.
     */
    private long callStartTime;

    public static boolean isIdleState(int callState) {
        return CALL_STATE_IDLE == callState;
    }

    @CallStateDef
    public int getCallState() {
        return callState;
    }

    @Override
    public synchronized void addObserver(Observer o) {
        if (o != null) {
            super.addObserver(o);
            // The new observer is called on the current thread while the lock on this object is
            // held.
            o.update(this, NOTIFY_NONE);
        }
    }

    /**
     * @return SRC_NONE, SRC_LOCAL or SRC_REMOTE
     */
    @MicStateDef
    public int getSrcMicState() {
        return srcMicState;
    }

    /**
     * @return SRC_NONE, SRC_LOCAL or SRC_REMOTE
     */
    @MicStateDef
    public int getMicState() {
        return micState;
    }

    /**
     * @return SRC_NONE, SRC_LOCAL or SRC_REMOTE
     */
    @MicStateDef
    public int getSpeakerState() {
        return speakerState;
    }

    @Override
    public synchronized void deleteObserver(Observer o) {
        super.deleteObserver(o);
    }

    public long getCallStartTime() {
        return callStartTime;
    }

    public boolean isCallActive() {
        // Only CALLING and IN_CALL count as active; IDLE, STOPPED and UNKNOWN do not.
        return callState == CALL_STATE_CALLING || callState == CALL_STATE_IN_CALL;
    }

    public void setCallState(@CallStateDef int callState) {
        // Setting the same value twice sends no notification and keeps the earlier start time, so
        // a repeated IN_CALL does not restart the clock.
        if (this.callState != callState) {
            this.callState = callState;

            logger.trace("voiceCall state change to:{}", callState);

            if (this.callState == CALL_STATE_IN_CALL) {
                callStartTime = SystemClock.uptimeMillis();
            }

            // notifyObservers delivers only after setChanged, and clears the flag again.
            setChanged();
            notifyObservers(NOTIFY_CALL_STATE);
        }
    }

    public void setSrcMicState(@MicStateDef int micState) {
        if (this.srcMicState != micState) {
            this.srcMicState = micState;

            logger.trace("srcMicState change to:{}", micState);

            setChanged();
            notifyObservers(NOTIFY_SRC_MIC);
        }
    }

    public void setMicState(@MicStateDef int state) {
        if (micState != state) {
            micState = state;

            logger.trace("srsMicState change to:{}", micState);

            setChanged();
            notifyObservers(NOTIFY_MIC);
        }
    }

    public void setSpeakerState(int state) {
        if (speakerState != state) {
            speakerState = state;

            logger.trace("srcSpeakerState change to:{}", speakerState);

            setChanged();
            notifyObservers(NOTIFY_SPEAKER);
        }
    }

    public void reset() {
        micState = SRC_NONE;
        srcMicState = SRC_NONE;
        speakerState = SRC_NONE;
        callState = CALL_STATE_IDLE;
        // No setChanged here, so observers are not told of the reset.
        callStartTime = 0L;
    }
}
