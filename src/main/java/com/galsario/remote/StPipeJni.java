/*
 * Java side of a native pipe. The constructor creates the native object and finalize releases it;
 * opening, closing, reading and writing go through synchronized methods.
 */
package com.galsario.remote;

import androidx.annotation.Keep;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StPipeJni {
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    public enum PipeState {UNKNOWN, OPENED, CLOSED}

    private PipeState state = PipeState.UNKNOWN;
    @Keep
    private long nativePipeObject;

    private native int write(final int dat);
    private native int read();
    private native int open();
    private native void close();
    public native int realize();
    private native int unrealize();

    public StPipeJni() {
        realize();
    }

    private boolean isState(PipeState value) { return (state == value); }
    private void setState(PipeState value) {
        if (!isState(value)) {
            state = value;
        }
    }

    /**
     * Native close runs only if the pipe was opened, but the state becomes CLOSED in every case,
     * even from UNKNOWN.
     */
    public synchronized void closePipe() {
        if (isState(PipeState.OPENED)) {
            close();
        }
        setState(PipeState.CLOSED);
    }

    public long getNativePipeObject() {
        return nativePipeObject;
    }

    /**
     * CLOSED is final, so after closePipe this always returns false. A pipe that is already open
     * returns true without another open call; otherwise native open must return 0.
     */
    public synchronized boolean openPipe() {
        boolean ret = false;
        if (!isState(PipeState.CLOSED)) {
            if (isState(PipeState.OPENED)
            || (0 == open())) {
                setState(PipeState.OPENED);
                ret = true;
            }
        }
        return ret;
    }

    public synchronized int readValue() {
        return read();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        unrealize();
    }

    public synchronized int writeValue(final int value) {
        return write(value);
    }
}
