/*
 * Converts a ZoomModel point to an Android PointF, returning null for null input.
 */
package zoom;

import android.graphics.PointF;

import androidx.annotation.Nullable;

import app.zoom.ZoomModel;

public class ZoomPoints {
    public static PointF toPointF(@Nullable ZoomModel.Point point) {
        if (point == null) {
            return null;
        }
        return new PointF(point.x, point.y);
    }


}
