/*
 * Describes one touch point as a flag (none, down, up or move), a pointer id and float
 * coordinates. It is built through the nested builder and turned into packed-coordinate events by
 * the touch converter. The constructor is private, so instances come only from TouchDataBuilder,
 * whose unset fields default to 0 and flag NONE.
 */
package com.galsario.remote.session.input.mtouch;

import androidx.annotation.IntDef;

import com.galsario.remote.session.input.InputPacket;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TouchData implements InputPacket.InputEvent {
    public static final int NONE = 0;
    public static final int DOWN = 1;
    public static final int UP = 2;
    public static final int MOVE = 3;

    /**
     * Coordinates stay mutable after build; the converter truncates them to int before packing.
     */
    public float x;
    public float y;
    public final @TouchFlag int     flag;
    public final int                pointerId;


    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {TouchData.NONE, TouchData.DOWN, TouchData.UP, TouchData.MOVE} )
    public @interface TouchFlag {}

    @Override
    public String toString() {
        // Unlike the mouse data, the flag is printed only as its number, such as flag=3 for a
        // move.
        return "TouchData{" +
                "x=" + x +
                ", y=" + y +
                ", flag=" + flag +
                ", pointerId=" + pointerId +
                '}';
    }

    public static class TouchDataBuilder {
        private float                   x;
        private float                   y;
        /**
         * The touch converter has no case for NONE, so building without calling setFlag gives an
         * event that converts to null.
         */
        private @TouchFlag int          flag        = TouchData.NONE;
        private int                     pointerId;

        public TouchData build() {
            return new TouchData(this);
        }

        public TouchDataBuilder setFlag(@TouchFlag int flag) {
            this.flag = flag;
            return this;
        }

        public TouchDataBuilder setPointerId(int pointerId) {
            this.pointerId = pointerId;
            return this;
        }

        public TouchDataBuilder setX(float x) {
            this.x = x;
            return this;
        }

        public TouchDataBuilder setY(float y) {
            this.y = y;
            return this;
        }
    }

    private TouchData(final TouchDataBuilder builder) {
        this.x = builder.x;
        this.y = builder.y;
        this.flag = builder.flag;
        this.pointerId = builder.pointerId;
    }
}
