/*
 * Converts Android MotionEvent samples into StylusEvent values and turns altitude and azimuth into
 * per-axis tilt in degrees. toStylusEvent maps the current sample and historicalEvents maps each
 * batched history sample. Both run the raw tilt axis through altitudeFromAxis and the raw
 * orientation through orientationToAzimuth. All methods are static and keep no state.
 */
package com.galsario.remote.session.input.stylus;

import android.view.MotionEvent;

import androidx.annotation.NonNull;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import annotation.MaybeNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MotionEventConverter {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Motion");

    /**
     * Android's tilt axis is 0 for an upright pen and π/2 for a flat one, so subtracting it from
     * π/2 gives height above the surface: tilt 0 gives altitude π/2.
     */
    public static double altitudeFromAxis(double axisValue) {
        return (Math.PI / 2) - axisValue;
    }

    public static double getAltitude(@NonNull MotionEvent event) {
        return altitudeFromAxis(event.getAxisValue(MotionEvent.AXIS_TILT));
    }

    /**
     * Rotates by a quarter turn and wraps values above π back by a full turn: orientation −3π/4
     * gives 5π/4, which becomes −3π/4. Inputs in [−π, π] therefore land in (−π, π].
     */
    public static double orientationToAzimuth(double orientation) {
        double azimuth = (Math.PI / 2) - orientation;
        if (azimuth > Math.PI) {
            azimuth -= 2 * Math.PI;
        }
        return azimuth;
    }

    public static double getAzimuth(@NonNull MotionEvent event) {
        return orientationToAzimuth(event.getOrientation());
    }

    /**
     * Reads sample pos through the historical getters with the same conversions as toStylusEvent.
     * The action is always ACTION_MOVE, whatever the event's own action is. A null event gives
     * null.
     */
    public static StylusEvent historicalEventAt(@MaybeNull MotionEvent event, int pos) {
        if (event == null) {
            return null;
        }
        final double azimuth = orientationToAzimuth(event.getHistoricalOrientation(pos));
        final double altitude = altitudeFromAxis(event.getHistoricalAxisValue(MotionEvent.AXIS_TILT, pos));
        return new StylusEvent.StylusEventBuilder()
                .setPositionX(event.getHistoricalX(pos))
                .setPositionY(event.getHistoricalY(pos))
                .setEventTime(event.getHistoricalEventTime(pos))
                .setPressure(event.getHistoricalPressure(pos))
                .setAction(StylusEvent.ACTION_MOVE)
                .setAltitudeRadians((float) altitude)
                .setAzimuthRadians((float) azimuth)
                .build();
    }

    /**
     * Returns one event per history sample in index order and leaves out the current sample, which
     * toStylusEvent covers. No history gives an empty array, and a null event gives null.
     */
    public static StylusEvent[] historicalEvents(@MaybeNull MotionEvent event) {
        if (event == null) {
            return null;
        }

        List<StylusEvent> results = new ArrayList<>();
        for (int i = 0; i < event.getHistorySize(); i++) {
            final StylusEvent stylusEvent = historicalEventAt(event, i);
            if (stylusEvent != null) {
                results.add(stylusEvent);
            }
        }
        return results.toArray(new StylusEvent[0]);
    }

    /**
     * Returns tilt as an entry whose key is X and whose value is Y, both in degrees. For a nonzero
     * altitude each axis is atan(component / tan(altitude)): altitude π/4 with azimuth 0 gives
     * atan(1) = 45° on X and 0° on Y.
     */
    public static Map.Entry<Double, Double> toTiltDegrees(double altitudeRad, double azimuthRad) {
        double x;
        double y;

        // A flat pen has tan 0, so fixed values replace the ratio. An azimuth exactly on an axis
        // tilts only that axis by ±90°, and one strictly inside a quadrant tilts both axes by
        // ±90°.
        if (altitudeRad == 0) {
            if (azimuthRad == 0) {//(X軸,X軸) => X軸為90度,Y軸為0度
                x = Math.PI / 2;
                y = 0;
            } else if (azimuthRad == Math.PI / 2) {// X軸為0度,Y軸為90度
                x = 0;
                y = Math.PI / 2;
            } else if (azimuthRad == Math.PI || azimuthRad == -Math.PI) {//(-X,-X)  => X軸為-90度,Y軸為0度
                x = -Math.PI / 2;
                y = 0;
            } else if (azimuthRad == -Math.PI / 2) {//90,-90 //(-X,X軸) => X軸為0度,Y軸為-90度
                x = 0;
                y = -Math.PI / 2;
            } else if (azimuthRad > 0 && azimuthRad < Math.PI / 2) {//right down
                x = Math.PI / 2;
                y = Math.PI / 2;
            } else if (azimuthRad > Math.PI / 2 && azimuthRad < Math.PI) {//left down
                x = -Math.PI / 2;
                y = Math.PI / 2;
            } else if (azimuthRad > -Math.PI && azimuthRad < -Math.PI / 2) {//left up
                x = -Math.PI / 2;
                y = -Math.PI / 2;
            } else if (azimuthRad > -Math.PI / 2 && azimuthRad < 0) {//right up
                x = Math.PI / 2;
                y = -Math.PI / 2;
            } else {
                x = 0;
                y = 0;
                LOG.warn("Mismatch all condition check, azimuthRad:{}, altitudeRad:{}", azimuthRad, altitudeRad);
            }
        } else {

            final double tan = Math.tan(altitudeRad);

            final double tiltX = Math.atan(Math.cos(azimuthRad) / tan);
            final double tiltY = Math.atan(Math.sin(azimuthRad) / tan);


            x = tiltX;
            y = tiltY;

        }
        final double degreesX = Math.toDegrees(x);
        final double degreesY = Math.toDegrees(y);
        return new AbstractMap.SimpleEntry<Double, Double>(degreesX, degreesY);
    }

    /**
     * getAction() is matched unmasked, so cancel, hover and secondary pointer down or up all
     * become ACTION_NONE, which every StylusMapper converter drops. Values come from the first
     * pointer.
     */
    public static StylusEvent toStylusEvent(@MaybeNull MotionEvent event) {
        if (event == null) {
            return null;
        }

        final int action;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                action = StylusEvent.ACTION_DOWN;
                break;
            case MotionEvent.ACTION_UP:
                action = StylusEvent.ACTION_UP;
                break;
            case MotionEvent.ACTION_MOVE:
                action = StylusEvent.ACTION_MOVE;
                break;
            case MotionEvent.ACTION_CANCEL:
            default:
                action = StylusEvent.ACTION_NONE;
                break;
        }
        final double azimuth = orientationToAzimuth(event.getOrientation());

        final double altitude = altitudeFromAxis(event.getAxisValue(MotionEvent.AXIS_TILT));


        return new StylusEvent.StylusEventBuilder()
                .setPositionX(event.getX())
                .setPositionY(event.getY())
                .setEventTime(event.getEventTime())
                .setPressure(event.getPressure())
                .setAction(action)
                .setAltitudeRadians((float) altitude)
                .setAzimuthRadians((float) azimuth)
                .build();
    }
}
