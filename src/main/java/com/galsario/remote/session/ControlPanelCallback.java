package com.galsario.remote.session;

/**
 * What a control panel item may do to the panel once it has acted: fold the panel away.
 */
class ControlPanelCallback {
    private final ControlPanel panel;

    ControlPanelCallback(ControlPanel panel) {
        this.panel = panel;
    }

    void hidePanel() {
        panel.hide();
    }
}
