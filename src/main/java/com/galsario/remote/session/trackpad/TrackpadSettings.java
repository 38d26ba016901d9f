package com.galsario.remote.session.trackpad;

/**
 * The cursor is read as float but set as int, so a read-then-write round trip truncates the
 * fraction.
 */
public interface TrackpadSettings {
    float getCursorY();

    void setCursorPosition(int x, int y);

    float getCursorX();

    /**
     * Reads and writes the older trackpad's settings and its mouse-panel layout.
     */
    interface ITrackpadSettingsChanger {
        /**
         * The older trackpad's settings, each 0..100.
         */
        enum TYPE {
            TRANSPARENCY,
            SENSITIVITY,
            ACCELERATION
        }

        void setSettingValue(TYPE type, int value);

        int getSettingValue(TYPE type);

        void setLayoutIndex(int index);

        int getLayoutIndex();
    }
}
