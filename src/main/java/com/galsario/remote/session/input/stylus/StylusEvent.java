/*
 * Holds one stylus sample independent of the platform: position, time, pressure, altitude and
 * azimuth in radians, and an ACTION_ constant. Instances come only from StylusEventBuilder. Its
 * build copies the builder's current values, so one builder can make several events.
 */
package com.galsario.remote.session.input.stylus;

import com.galsario.remote.session.input.InputPacket;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StylusEvent implements InputPacket.InputEvent {

    @Retention(RetentionPolicy.SOURCE)
    @interface StylusEventMarker {
    }

    /**
     * ACTION_NONE marks a sample with no down, move or up, and every StylusMapper converter
     * returns null for it.
     */
    public final static int ACTION_NONE = 0;
    public final static int ACTION_DOWN = 1;
    public final static int ACTION_MOVE = 2;
    public final static int ACTION_UP = 3;

    /**
     * Unlike the other fields, the position fields are not final, so they can be rewritten after
     * build. StylusMapper truncates them to int.
     */
    public float positionX;
    public float positionY;
    public final long eventTime;

    public final int action;
    public final float pressure;
    public final float altitudeRadians;
    public final float azimuthRadians;

    private StylusEvent(StylusEventBuilder builder) {
        this.positionX = builder.positionX;
        this.positionY = builder.positionY;
        this.action = builder.action;
        this.pressure = builder.pressure;
        this.eventTime = builder.eventTime;
        this.altitudeRadians = builder.altitudeRadians;
        this.azimuthRadians = builder.azimuthRadians;
    }

    /**
     * A value that is never set keeps the field default of 0, so an event built without setAction
     * is ACTION_NONE.
     */
    public static class StylusEventBuilder {
        public float positionX;
        public float positionY;

        public int action;
        public float pressure;
        public long eventTime;
        public float altitudeRadians;
        public float azimuthRadians;

        public StylusEvent build() {
            return new StylusEvent(this);
        }

        public StylusEventBuilder setPositionX(float positionX) {
            this.positionX = positionX;
            return this;
        }

        public StylusEventBuilder setPositionY(float positionY) {
            this.positionY = positionY;
            return this;
        }

        /**
         * The marker annotation has source retention only and checks nothing, so any int is
         * accepted here.
         */
        public StylusEventBuilder setAction(@StylusEventMarker int action) {
            this.action = action;
            return this;
        }

        public StylusEventBuilder setPressure(float pressure) {
            this.pressure = pressure;
            return this;
        }

        public StylusEventBuilder setEventTime(long eventTime) {
            this.eventTime = eventTime;
            return this;
        }

        public StylusEventBuilder setAltitudeRadians(float altitudeRadians) {
            this.altitudeRadians = altitudeRadians;
            return this;
        }

        public StylusEventBuilder setAzimuthRadians(float azimuthRadians) {
            this.azimuthRadians = azimuthRadians;
            return this;
        }
    }

}
