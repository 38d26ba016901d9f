package com.galsario.remote.session.input;

import android.view.InputDevice;
import android.view.MotionEvent;

public class MotionEventUtils {

    public static boolean hasSourceBits(int source, int bits) {
        return (source & bits) == bits;
    }

    /**
     * Tool type of the first pointer.
     */
    public static boolean hasToolType(MotionEvent event, int toolType) {
        return event.getPointerCount() > 0 && event.getToolType(0) == toolType;
    }

    public static boolean isStylusTool(MotionEvent event) {
        return hasToolType(event, MotionEvent.TOOL_TYPE_STYLUS) || hasToolType(event, MotionEvent.TOOL_TYPE_ERASER);
    }

    public static boolean isMouseTool(MotionEvent event) {
        return hasToolType(event, MotionEvent.TOOL_TYPE_MOUSE);
    }

    /**
     * A mouse tool, or any event from a mouse source.
     */
    public static boolean isMouseLike(MotionEvent event) {
        return isMouseTool(event) || hasSourceBits(event.getSource(), InputDevice.SOURCE_MOUSE);
    }
}
