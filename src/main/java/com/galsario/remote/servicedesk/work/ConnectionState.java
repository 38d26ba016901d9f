/*
 * Tracks two flags, connected and background, whose setters return true only when the value
 * actually changes; the state counts as idle only while both flags are false.
 */
package com.galsario.remote.servicedesk.work;

public class ConnectionState {
    private boolean background;
    private boolean connected;

    public boolean isIdle() {
        return !connected && !background;
    }

    public boolean setBackground(boolean background) {
        if (this.background != background) {
            this.background = background;
            return true;
        }

        return false;
    }

    public boolean setConnected(boolean connected) {
        if (this.connected != connected) {
            this.connected = connected;
            return true;
        }

        return false;
    }
}
