/*
 * Holds one process-wide flag for whether the network is available; it starts as true and is
 * shared through a lazily created singleton. Writers call setNetworkAvailable, and
 * PropertyChangeListeners added through addListener are told only when the value actually flips.
 * Those events are delivered synchronously, on the setter's thread and while the instance's lock
 * is held.
 */
package com.galsario.braravik;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class NetworkState {

    private volatile boolean networkAvailable = true;
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * The holder class is loaded only on the first call to getInstance, and the JVM's class
     * initialization makes that one-time creation thread-safe without explicit locking.
     */
    private static class InstanceHolder {
        private static NetworkState instance = new NetworkState();

        static NetworkState getInstance() {
            return instance;
        }
    }

    public static NetworkState getInstance() {
        return InstanceHolder.getInstance();
    }

    private NetworkState() {
    }

    public void addListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public synchronized boolean isNetworkAvailable() {
        return networkAvailable;
    }

    public synchronized void setNetworkAvailable(boolean newAvailable) {
        // Setting the current value again returns early, so no event fires.
        if (networkAvailable == newAvailable) return;
        boolean oldAvailable = networkAvailable;
        networkAvailable = newAvailable;
        // Listeners receive the property name "mNetworkAvailable" with the old and new values, and
        // they run before this method returns.
        changeSupport.firePropertyChange("mNetworkAvailable", oldAvailable, newAvailable);
    }

    public void removeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }
}
