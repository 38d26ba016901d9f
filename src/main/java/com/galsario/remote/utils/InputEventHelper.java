package com.galsario.remote.utils;

import com.galsario.remote.JNILib;

/**
 * Sends the older screens' mouse events to the engine's session (5/6 left down/up, 8/9 right
 * down/up, 10 move, 11 wheel).
 */
public class InputEventHelper {
    public static void sendMouseEvent(int type, int x, int y, int param) {
        JNILib.nativeSendMouseEvent(type, x, y, param);
    }
}
