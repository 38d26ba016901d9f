/*
 * Callbacks for a terminal session: session info, timestamped output bytes and resizes, plus a
 * factory that creates the TerminalEmulator.
 */
package com.galsario.remote.session.builder;

import com.galsario.terminal.emulator.EmulatorListener;
import com.galsario.terminal.emulator.TerminalEmulator;

public interface TerminalListener {
    void onSessionInfo(final String color, final String host, final String keyboard);

    void onData3(long ts, byte[] data, int offset, int length);

    void onResize(long ts, int rows, int cols);

    TerminalEmulator createEmulator(Integer row, EmulatorListener emulatorClient);
}
