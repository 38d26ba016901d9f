package com.galsario.remote.session.ssh;

import com.galsario.terminal.emulator.EmulatorListener;
import com.galsario.terminal.emulator.TerminalEmulator;

/**
 * Links the session's terminal to the screen: the screen shows what the terminal receives, and
 * what the user types and the terminal's size go to the remote session through the host.
 */
public class SshSessionController implements EmulatorListener {

    private final SshSessionHost host;

    public SshSessionController(SshSessionHost host) {
        this.host = host;
    }

    public void init() {
        // nothing to prepare until a session's terminal is set
    }

    /**
     * Shows this terminal on the screen.
     */
    public void setTerminal(TerminalEmulator terminal) {
        host.getTerminalView().attachSession(terminal);
    }

    public void onStart() {
        // text that arrived while the screen was stopped is drawn now
        host.getTerminalView().onScreenUpdated();
    }

    public void onResume() {
        // nothing to do: onStart has drawn the terminal
    }

    public void onStop() {
        // nothing to do: the terminal keeps receiving while stopped
    }

    /**
     * The remote side of this terminal has ended: the screen closes.
     */
    public void onEmulatorStopped(TerminalEmulator terminal) {
        host.getActivity().finish();
    }

    @Override
    public void onTextChanged(TerminalEmulator emulator) {
        if (host.isVisible()) {
            host.getTerminalView().onScreenUpdated();
        }
    }

    @Override
    public void onWrite(TerminalEmulator emulator, byte[] data, int offset, int count) {
        host.write(data, offset, count);
    }

    @Override
    public void onResize(TerminalEmulator emulator, int columns, int rows) {
        host.resize(columns, rows);
    }
}
