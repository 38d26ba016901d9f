package com.galsario.remote.whiteboard;

/**
 * Static switches of the whiteboard's behaviour on the session screen. Nothing sets them: the whiteboard keeps the
 * session toolbar.
 */
public class WhiteboardConfig {
    /** Whether opening the whiteboard hides the session toolbar (enter/exitWhiteboardMode). */
    public static boolean hideToolbar;
}
