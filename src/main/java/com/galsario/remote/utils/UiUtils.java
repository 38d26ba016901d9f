package com.galsario.remote.utils;

/**
 * The pane mode of the settings screens: PreferenceMoreActivity records whether it shows two
 * panes, and the fragments it hosts read it to pick their layouts. The view helpers are ViewUtil's.
 */
public class UiUtils extends ViewUtil {
    private static volatile boolean multiPane;

    public static boolean isMultiPane() {
        return multiPane;
    }

    public static void setMultiPane(boolean value) {
        multiPane = value;
    }
}
