/*
 * Converts between Surface rotation constants and degrees, throwing IllegalArgumentException for
 * any value outside the four quarter turns.
 */
package com.galsario.media.video;

import android.view.Surface;

public class RotationUtils {
    public static int rotationToDegrees(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_0: return 0;
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
            default:
                throw new IllegalArgumentException("invalid rotation: " + rotation);
        }
    }

    public static int degreesToRotation(int degrees) {
        // Degrees are taken modulo 360, so 450 maps to ROTATION_90, but Java's remainder keeps the
        // sign, so -90 stays -90 and throws.
        switch (degrees % 360) {
            case 0: return Surface.ROTATION_0;
            case 90: return Surface.ROTATION_90;
            case 180: return Surface.ROTATION_180;
            case 270: return Surface.ROTATION_270;
            default:
                throw new IllegalArgumentException("invalid degrees: " + degrees);
        }
    }
}
