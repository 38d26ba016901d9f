package com.galsario.remote.bean;

import java.io.Serializable;
import java.util.Observable;

/**
 * What the older session screen is told about its session when it starts (in its extras, under
 * this class's canonical name): the account kind and the session's options. What the session
 * learns later (a multi-touch streamer, control taken away) is set here and told to the
 * observers (the control panel).
 */
public class SessionInfoBean extends Observable implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean business;
    private boolean uacEnabled;
    private boolean recordingEnabled;
    private boolean multiTouchStreamer;
    private boolean controlEnabled = true;

    public boolean isBusiness() {
        return business;
    }

    public boolean isUacEnabled() {
        return uacEnabled;
    }

    public boolean isRecordingEnabled() {
        return recordingEnabled;
    }

    public boolean isMultiTouchStreamer() {
        return multiTouchStreamer;
    }

    public boolean isControlEnabled() {
        return controlEnabled;
    }

    public void setMultiTouchStreamer(boolean multiTouchStreamer) {
        this.multiTouchStreamer = multiTouchStreamer;
        setChanged();
        notifyObservers();
    }

    public void setControlEnabled(boolean controlEnabled) {
        this.controlEnabled = controlEnabled;
        setChanged();
        notifyObservers();
    }
}
