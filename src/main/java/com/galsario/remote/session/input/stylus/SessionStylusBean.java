package com.galsario.remote.session.input.stylus;

import androidx.annotation.Keep;

import com.galsario.remote.session.input.InputPacket;
import com.galsario.remote.utils.ObjectsExt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("SpellCheckingInspection")
@Keep
public class SessionStylusBean implements InputPacket {

    /**
     * Bit flags meant to be OR-ed into flag. NONE is zero, so OR-ing it in changes nothing.
     */
    public final static int CONTROL_POINTER_FLAG_NONE = 0x00000000;
    public final static int CONTROL_POINTER_FLAG_NEW = 0x00000001;
    public final static int CONTROL_POINTER_FLAG_INRANGE = 0x00000002; // Indicates that the pointer has just come into range of contact with the display
    public final static int CONTROL_POINTER_FLAG_INCONTACT = 0x00000004;  // Indicates that the pointer has just come into contact with the display
    public final static int CONTROL_POINTER_FLAG_FIRSTBUTTON = 0x00000010; // Indicates that the first button has just been pressed
    public final static int CONTROL_POINTER_FLAG_SECONDBUTTON = 0x00000020; // Indicates that the second button has just been pressed
    public final static int CONTROL_POINTER_FLAG_THIRDBUTTON = 0x00000040; // Indicates that the third button has just been pressed
    public final static int CONTROL_POINTER_FLAG_FOURTHBUTTON = 0x00000080; // Indicates that the fourth button has just been pressed
    public final static int CONTROL_POINTER_FLAG_FIFTHBUTTON = 0x00000100; // Indicates that the fifth button has just been pressed
    public final static int CONTROL_POINTER_FLAG_PRIMARY = 0x00002000; // Indicates that the touch event generated from a "primary" contact for a given pointer ID
    public final static int CONTROL_POINTER_FLAG_CONFIDENCE = 0x00004000; // Indicates that the touch event generated from a "confident" contact (no missing digits).
    public final static int CONTROL_POINTER_FLAG_CANCELLED = 0x00008000;
    public final static int CONTROL_POINTER_FLAG_DOWN = 0x00010000; // Indicates that the pointer has just come into contact with the display
    public final static int CONTROL_POINTER_FLAG_UPDATE = 0x00020000; // Indicates that the pointer has been updated with respect to location, pressure, etc.
    public final static int CONTROL_POINTER_FLAG_UP = 0x00040000;
    public final static int CONTROL_POINTER_FLAG_WHEEL = 0x00080000; // Indicates that a wheel rotation has just been occurred.
    public final static int CONTROL_POINTER_FLAG_HWHEEL = 0x00100000; // Indicates that a horizontal wheel action has just been occurred.
    public final static int CONTROL_POINTER_FLAG_CAPTURECHANGED = 0x00200000; // Indicates that a capture was changed for a device.
    public final static int CONTROL_POINTER_FLAG_HASTRANSFORM = 0x00400000; // Indicates that a transform is present

    @Retention(RetentionPolicy.SOURCE)
    @interface StylusBeanMarker {
    }

    /**
     * Copied from Builder.pointerX/pointerY. POINTER_MAPPER fills these by truncating the float
     * position toward zero.
     */
    public final int x;
    public final int y;
    public final int flag;
    public final float pressure;
    public final float altitudeRadians;
    public final float azimuthRadians;
    /**
     * Degrees, unlike the radian angles above.
     */
    public final float tiltX;
    public final float tiltY;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so a subclass instance never equals a base instance.
        if (o == null || getClass() != o.getClass()) return false;
        SessionStylusBean that = (SessionStylusBean) o;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike ==.
        return x == that.x && y == that.y && flag == that.flag && Float.compare(that.pressure, pressure) == 0 && Float.compare(that.altitudeRadians, altitudeRadians) == 0 && Float.compare(that.azimuthRadians, azimuthRadians) == 0 && Float.compare(that.tiltX, tiltX) == 0 && Float.compare(that.tiltY, tiltY) == 0;
    }

    @Override
    public int hashCode() {
        return ObjectsExt.deepHashCodeOf(x, y, flag, pressure, altitudeRadians, azimuthRadians, tiltX, tiltY);
    }

    @Override
    public String toString() {
        return "StylusData{" +
                "x=" + x +
                ", y=" + y +
                ", flag=" + flag +
                ", pressure=" + pressure +
                ", altitudeRadians=" + altitudeRadians +
                ", azimuthRadians=" + azimuthRadians +
                ", tiltX=" + tiltX +
                ", tiltY=" + tiltY +
                '}';
    }

    private SessionStylusBean(Builder builder) {
        this.x = builder.pointerX;
        this.y = builder.pointerY;
        this.flag = builder.flag;
        this.pressure = builder.pressure;
        this.altitudeRadians = builder.altitudeRadians;
        this.azimuthRadians = builder.azimuthRadians;
        this.tiltX = builder.tiltX;
        this.tiltY = builder.tiltY;
    }

    /**
     * Mutable builder with public fields. Each build() copies the current values into a new bean,
     * so later setter calls leave beans already built unchanged.
     */
    public static class Builder {
        public int pointerX;
        public int pointerY;

        public int flag;
        public float pressure;
        public float altitudeRadians;
        public float azimuthRadians;
        public float tiltX;
        public float tiltY;

        public SessionStylusBean build() {
            return new SessionStylusBean(this);
        }

        public Builder setPointerX(int x) {
            this.pointerX = x;
            return this;
        }

        public Builder setPointerY(int y) {
            this.pointerY = y;
            return this;
        }

        /**
         * Expected to be one CONTROL_POINTER_FLAG_* value or an OR of several. Nothing checks the
         * bits.
         */
        public Builder setFlag(@StylusBeanMarker int flag) {
            this.flag = flag;
            return this;
        }

        public Builder setPressure(float pressure) {
            this.pressure = pressure;
            return this;
        }

        public Builder setAltitudeRadians(float altitudeRadians) {
            this.altitudeRadians = altitudeRadians;
            return this;
        }

        public Builder setAzimuthRadians(float azimuthRadians) {
            this.azimuthRadians = azimuthRadians;
            return this;
        }

        public Builder setTiltX(float tiltX) {
            this.tiltX = tiltX;
            return this;
        }

        public Builder setTiltY(float tiltY) {
            this.tiltY = tiltY;
            return this;
        }
    }
}
