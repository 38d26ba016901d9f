package com.galsario.remote.session.input;

import android.graphics.Point;
import android.graphics.Rect;

public class CoordinateUtil {

    /**
     * A point relative to the window becomes a point on the screen.
     */
    public static Point toAbsolutePoint(Rect window, Point point) {
        return new Point(point.x + window.left, point.y + window.top);
    }
}
