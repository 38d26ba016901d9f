/*
 * Describes one mouse input as an immutable flag, pointer id and enabled state plus mutable float
 * coordinates. It is built through the nested builder and read by the mouse converters, which
 * truncate x and y to int and pick an event code from the flag. The constructor is private, so
 * instances come only from MouseDataBuilder, whose unset fields default to zero coordinates,
 * pointer id 0, flag NONE and enabled true.
 */
package com.galsario.remote.session.input.mouse;

import androidx.annotation.IntDef;

import com.galsario.remote.session.input.InputPacket;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MouseData implements InputPacket.InputEvent {

    /**
     * Flag values run from 0 to 12 and serve as switch keys in the converters; a converter with no
     * case for a value, such as NONE, returns null for it.
     */
    public static final int NONE = 0;
    public static final int LBUTTON_DOWN = 1;
    public static final int LBUTTON_UP = 2;
    public static final int LBUTTON_CLK = 3;
    public static final int MBUTTON_DOWN = 4;
    public static final int MBUTTON_UP = 5;
    public static final int RBUTTON_DOWN = 6;
    public static final int RBUTTON_UP = 7;
    public static final int RBUTTON_CLK = 8;
    public static final int WHEELMOVE = 9;
    public static final int MOVE = 10;
    public static final int MOVEREL = 11;
    public static final int SPECIAL_EVENT = 12;

    /**
     * x and y are not final, so a built instance's coordinates can still be changed before
     * conversion; converters cast them to int, which truncates 12.9 to 12.
     */
    public float                    x;
    public float                    y;
    public final boolean            enabled;
    public final @MouseFlag int     flag;
    public final int                pointerId;


    /**
     * Source retention makes this a lint-time check only; at runtime any int can reach flag, which
     * is why flagName keeps a default branch.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {MouseData.NONE, MouseData.LBUTTON_DOWN, MouseData.LBUTTON_UP, MouseData.LBUTTON_CLK,
                MouseData.MBUTTON_DOWN, MouseData.MBUTTON_UP, MouseData.RBUTTON_DOWN,
                MouseData.RBUTTON_UP, MouseData.RBUTTON_CLK, MouseData.WHEELMOVE, MouseData.MOVE,
                MouseData.MOVEREL, MouseData.SPECIAL_EVENT} )
    public @interface MouseFlag { }

    /**
     * Maps a flag to a readable label for toString, returning UNKNOWN for any int outside 0 to 12.
     */
    private static String flagName(@MouseFlag int flag) {
        switch (flag) {
            case NONE:
                return "MOUSE_NONE";
            case LBUTTON_DOWN:
                return "MOUSE_LBUTTON_DOWN";
            case LBUTTON_UP:
                return "MOUSE_LBUTTON_UP";
            case LBUTTON_CLK:
                return "MOUSE_LBUTTON_CLK";
            case MBUTTON_DOWN:
                return "MOUSE_MBUTTON_DOWN";
            case MBUTTON_UP:
                return "MOUSE_MBUTTON_UP";
            case RBUTTON_DOWN:
                return "MOUSE_RBUTTON_DOWN";
            case RBUTTON_UP:
                return "MOUSE_RBUTTON_UP";
            case RBUTTON_CLK:
                return "MOUSE_RBUTTON_CLK";
            case WHEELMOVE:
                return "MOUSE_WHEELMOVE";
            case MOVE:
                return "MOUSE_MOVE";
            case MOVEREL:
                return "MOUSE_MOVEREL";
            case SPECIAL_EVENT:
                return "MOUSE_SPECIAL_EVENT";
            default:
                return "UNKNOWN";
        }
    }

    @Override
    public String toString() {
        // Prints the raw flag next to its label, for example flag=9 (MOUSE_WHEELMOVE); enabled is
        // not included.
        return "MouseData{" +
                "x=" + x +
                ", y=" + y +
                ", flag=" + flag + " (" + flagName(flag) + ")" +
                ", pointerId=" + pointerId +
                '}';
    }

    public static class MouseDataBuilder {
        private float                   x;
        private float                   y;
        /**
         * These defaults apply whenever a setter is not called: flag NONE and enabled true.
         */
        private @MouseFlag int          flag        = MouseData.NONE;
        private int                     pointerId;
        private boolean                 enabled     = true;

        public MouseData build() {
            return new MouseData(this);
        }

        public MouseDataBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public MouseDataBuilder setFlag(@MouseFlag int flag) {
            this.flag = flag;
            return this;
        }

        public MouseDataBuilder setPointerId(int pointerId) {
            this.pointerId = pointerId;
            return this;
        }

        public MouseDataBuilder setX(float x) {
            this.x = x;
            return this;
        }

        public MouseDataBuilder setY(float y) {
            this.y = y;
            return this;
        }
    }

    /**
     * Copies the builder's fields by value, so later setter calls on the same builder do not
     * change instances already built.
     */
    private MouseData(final MouseDataBuilder builder) {
        this.x = builder.x;
        this.y = builder.y;
        this.enabled = builder.enabled;
        this.flag = builder.flag;
        this.pointerId = builder.pointerId;
    }

}
