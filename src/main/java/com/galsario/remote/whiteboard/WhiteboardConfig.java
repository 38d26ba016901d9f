package com.galsario.remote.whiteboard;

/**
 * Static switches of the whiteboard's behaviour on the session screen. Nothing sets them: the whiteboard keeps the
 * session toolbar.
 */
public class WhiteboardConfig {
    /** Whether opening the whiteboard hides the session toolbar (enter/exitWhiteboardMode). */
    public static boolean hideToolbar;

    /** Whether the older session screen shows a wait dialog while the whiteboard starts. */
    public static boolean showWaitDialog;

    /**
     * The computer's control status (the UAC status command's value), in its order: the session
     * service hands the value on as message 119's arg1.
     */
    public enum StreamerStatus {
        UAC_STATUS_ON, UAC_STATUS_OFF, TERMINAL_DISCONNECT_ON, TERMINAL_DISCONNECT_OFF, AIRPLAY_ON, AIRPLAY_OFF
    }
}
