package com.galsario.remote.utils;

/**
 * The older session screen's last zoom: where the view is panned to and at what scale.
 */
public class ZoomStats {
    private static int positionX;
    private static int positionY;
    private static float scale = 1.0f;

    public static synchronized void setPosition(int x, int y) {
        positionX = x;
        positionY = y;
    }

    public static synchronized void setScale(float s) {
        scale = s;
    }
}
