/*
 * Gets and sets integer trackpad settings by option; TYPE_COUNT's ordinal equals the number of
 * options before it.
 */
package com.galsario.remote.session.trackpad;

public interface TrackpadPreferences {
    enum TrackpadOption {
        SENSITIVITY,
        ACCELERATION,
        TRANSPARENCY,
        MOUSEPANEL,
        TYPE_COUNT
    }

    int getValue(TrackpadOption option);
    void setValue(TrackpadOption option, int value);
}
