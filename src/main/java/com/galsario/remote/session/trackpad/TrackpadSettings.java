package com.galsario.remote.session.trackpad;

/**
 * The cursor is read as float but set as int, so a read-then-write round trip truncates the
 * fraction.
 */
public interface TrackpadSettings {
    float getCursorY();

    void setCursorPosition(int x, int y);

    float getCursorX();
}
