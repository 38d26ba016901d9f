package com.galsario.remote.utils;

import com.galsario.braravik.task.ServersTask;

/**
 * Helpers of the main screen.
 */
public class MainUtil {
    /**
     * The server list mode with the given value, or null when none has it.
     */
    public static ServersTask.Mode findTaskModeByValue(int value) {
        for (ServersTask.Mode mode : ServersTask.Mode.values()) {
            if (mode.getValue() == value) {
                return mode;
            }
        }
        return null;
    }
}
