package com.galsario.terminal.emulator;

/**
 * Told by a {@link TerminalEmulator} when its screen changes, when the user's input is to be sent
 * to the remote side and when the screen gets a new size.
 */
public interface EmulatorListener {

    /**
     * The screen text changed. Called on the thread that appended the data.
     */
    void onTextChanged(TerminalEmulator emulator);

    /**
     * Bytes typed by the user, to be sent to the remote side.
     */
    void onWrite(TerminalEmulator emulator, byte[] data, int offset, int count);

    /**
     * The screen now holds the given columns and rows.
     */
    void onResize(TerminalEmulator emulator, int columns, int rows);
}
