package com.galsario.remote.session;

import java.util.Observable;
import java.util.Observer;

/**
 * Tells its observers (the control panel) when the session's type changes: a camera session
 * keeps to the reduced set of panel items (true), another session shows them all (false).
 */
public class SessionTypeObservable extends Observable {
    public interface SessionTypeChangeObserver extends Observer {
    }

    public void setCameraEnabled(boolean enabled) {
        setChanged();
        notifyObservers(enabled);
    }
}
