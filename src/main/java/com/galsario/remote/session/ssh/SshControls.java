package com.galsario.remote.session.ssh;

import com.galsario.terminal.view.TerminalView;
import com.galsario.terminal.view.extrakeys.ExtraKeysView;

/**
 * The keys of the extra keys row, and what each one sends to the terminal.
 */
public class SshControls {

    private static final String[][] KEYS = {
            {"ESC", "\u001b"}, {"TAB", "\t"}, {ExtraKeysView.CTRL, null}, {ExtraKeysView.ALT, null},
            {"-", null}, {"/", null}, {"|", null},
            {"UP", "\u001b[A"}, {"DOWN", "\u001b[B"}, {"LEFT", "\u001b[D"}, {"RIGHT", "\u001b[C"},
    };

    private final TerminalView terminalView;
    private final TerminalInputClient terminalClient;

    /**
     * The controller is not needed: a key typed after the session ended is handled by the client.
     */
    public SshControls(TerminalView terminalView, TerminalInputClient terminalClient,
                       SshSessionController controller) {
        this.terminalView = terminalView;
        this.terminalClient = terminalClient;
    }

    public String[] getExtraKeysInfo() {
        String[] names = new String[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
            names[i] = KEYS[i][0];
        }
        return names;
    }

    /**
     * A key that stands for a sequence sends it as it is; a character key is typed, so that CTRL
     * and ALT apply to it.
     */
    public void onExtraKeyButtonClick(String key) {
        for (String[] entry : KEYS) {
            if (entry[0].equals(key)) {
                if (entry[1] == null) {
                    terminalClient.onText(key);
                } else {
                    terminalClient.send(entry[1]);
                }
                terminalView.requestFocus();
                return;
            }
        }
    }
}
