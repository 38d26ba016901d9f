package com.galsario.remote.oobe;

import android.view.View;
import android.view.ViewGroup;

/**
 * Marks the current step in the step row of the guided streamer setup: the step's own view is
 * selected, the steps before it are activated.
 */
public final class StepIndicator {
    /** The steps in the order the setup takes them (oobe_graph), as the row shows them. */
    public enum StepId {
        SIGN_IN,
        INSTALL_STREAMER,
        WAITING
    }

    private StepIndicator() {
    }

    public static void bind(ViewGroup row, StepId current) {
        for (int i = 0; i < row.getChildCount(); i++) {
            View step = row.getChildAt(i);
            step.setSelected(i == current.ordinal());
            step.setActivated(i < current.ordinal());
        }
    }
}
