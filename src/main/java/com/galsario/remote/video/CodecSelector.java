package com.galsario.remote.video;

import com.galsario.remote.session.builder.SessionDesktop;

/**
 * The session screen's display choice (toolbar message 106): the chosen display id goes to the
 * session as a display request to the remote computer.
 */
public final class CodecSelector {
    private CodecSelector() {
    }

    /**
     * The session whose display is chosen.
     */
    public static final class SessionSource {
        final SessionDesktop desktop;

        public SessionSource(SessionDesktop desktop) {
            this.desktop = desktop;
        }
    }

    /**
     * Asks the session for the display with the given id; -2 selects the mode without video.
     */
    public static class Selector {
        private final SessionSource source;

        public Selector(SessionSource source) {
            this.source = source;
        }

        public void select(int id) {
            source.desktop.selectDisplay(id);
        }
    }
}
