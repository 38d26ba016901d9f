/*
 * Converts a StylusEvent into the packets sent for it, with one constant for each output format.
 * POINTER_MAPPER emits a SessionStylusBean with pointer flags, pressure, the raw angles, and tilt
 * degrees from MotionEventConverter.toTiltDegrees. The other four mappers each emit a
 * TouchInputEvent that carries an event code and the position packed by PointPacker. Every
 * converter returns null for a null input, a non-StylusEvent input or an unlisted action, and
 * otherwise returns a one-element array. The constants hold no state.
 */
package com.galsario.remote.session.input.stylus;

import android.annotation.SuppressLint;

import androidx.annotation.Nullable;

import com.galsario.remote.bean.TouchInputEvent;
import com.galsario.remote.session.input.InputPacket;

import java.util.Map;

public interface StylusMapper extends InputPacket.InputConverter {
    /**
     * Each implementation shown delegates to PointPacker, so (300, 200) becomes 200·65536 + 300 =
     * 13107500. Only the low 16 bits of each coordinate survive, so 65536 packs as 0.
     */
    int pack(int px, int py);

    StylusMapper POINTER_MAPPER = new StylusMapper() {
        @Override
        public int pack(int px, int py) {
            return PointPacker.pack(this, px, py);
        }

        @SuppressLint("WrongConstant")
        @Nullable
        @Override
        public InputPacket[] convert(@Nullable InputPacket.InputEvent inputEvent) {
            if (inputEvent == null) {
                return null;
            }

            // Another InputEvent subtype gets null rather than a ClassCastException.
            if (!(inputEvent instanceof StylusEvent)) {
                return null;
            }
            final StylusEvent event = (StylusEvent) inputEvent;

            int flag;
            // Down opens a new pointer with DOWN | NEW, move sends UPDATE and up sends UP.
            // CONTROL_POINTER_FLAG_NONE is 0, so ORing it adds no bits.
            switch (event.action) {
                case StylusEvent.ACTION_DOWN:
                    flag = SessionStylusBean.CONTROL_POINTER_FLAG_DOWN |
                            SessionStylusBean.CONTROL_POINTER_FLAG_NEW;
                    break;
                case StylusEvent.ACTION_MOVE:
                    flag = SessionStylusBean.CONTROL_POINTER_FLAG_UPDATE;
                    break;
                case StylusEvent.ACTION_UP:
                    flag = SessionStylusBean.CONTROL_POINTER_FLAG_UP |
                            SessionStylusBean.CONTROL_POINTER_FLAG_NONE;
                    break;
                default:
                    return null;
            }
            // The float angles are widened to double for the tilt math. An altitude of exactly 0
            // takes the fixed ±90° branches of toTiltDegrees.
            final Map.Entry<Double, Double> tiltDegrees = MotionEventConverter.toTiltDegrees(
                    event.altitudeRadians,
                    event.azimuthRadians
            );
            // The int cast truncates positions toward zero, so 10.9 becomes 10. Azimuth and
            // altitude are sent unchanged in radians next to the derived tilt in degrees.
            return new InputPacket[]{
                    new SessionStylusBean.Builder()
                            .setFlag(flag)
                            .setPointerX((int) event.positionX)
                            .setPointerY((int) event.positionY)
                            .setPressure(event.pressure)
                            .setAzimuthRadians(event.azimuthRadians)
                            .setAltitudeRadians(event.altitudeRadians)
                            .setTiltX(tiltDegrees.getKey().floatValue())
                            .setTiltY(tiltDegrees.getValue().floatValue())
                            .build()
            };
        }
    };

    /**
     * Emits code 112 for down, 114 for move and 113 for up, each with 0 as the second argument.
     * Only the codes differ from the other TouchInputEvent mappers.
     */
    StylusMapper PEN_MAPPER = new StylusMapper() {

        @Override
        public int pack(int px, int py) {
            return PointPacker.pack(this, px, py);
        }

        @Nullable
        @Override
        public InputPacket[] convert(@Nullable InputPacket.InputEvent inputEvent) {
            if (inputEvent == null) {
                return null;
            }

            if (!(inputEvent instanceof StylusEvent)) {
                return null;
            }
            final StylusEvent event = (StylusEvent) inputEvent;

            // The float position is truncated and then packed. A negative coordinate keeps its low
            // 16 two's-complement bits, so −1 becomes 0xFFFF.
            int packed = pack((int) event.positionX, (int) event.positionY);
            final TouchInputEvent packet;
            switch (event.action) {
                case StylusEvent.ACTION_DOWN:
                    packet = new TouchInputEvent(112, 0, packed);
                    break;
                case StylusEvent.ACTION_MOVE:
                    packet = new TouchInputEvent(114, 0, packed);
                    break;
                case StylusEvent.ACTION_UP:
                    packet = new TouchInputEvent(113, 0, packed);
                    break;
                // ACTION_NONE and any unknown action return null rather than an empty array, so
                // callers must handle null.
                default:
                    return null;
            }
            return new InputPacket[]{packet};
        }
    };

    /**
     * Same steps as PEN_MAPPER, with codes 128, 129 and 130 for down, move and up.
     */
    StylusMapper PRIMARY_MAPPER = new StylusMapper() {

        @Override
        public int pack(int px, int py) {
            return PointPacker.pack(this, px, py);
        }

        @Nullable
        @Override
        public InputPacket[] convert(@Nullable InputPacket.InputEvent inputEvent) {
            if (inputEvent == null) {
                return null;
            }

            if (!(inputEvent instanceof StylusEvent)) {
                return null;
            }
            final StylusEvent event = (StylusEvent) inputEvent;

            int packed = pack((int) event.positionX, (int) event.positionY);
            final TouchInputEvent packet;
            switch (event.action) {
                case StylusEvent.ACTION_DOWN:
                    packet = new TouchInputEvent(128, 0, packed);
                    break;
                case StylusEvent.ACTION_MOVE:
                    packet = new TouchInputEvent(129, 0, packed);
                    break;
                case StylusEvent.ACTION_UP:
                    packet = new TouchInputEvent(130, 0, packed);
                    break;
                default:
                    return null;
            }
            return new InputPacket[]{packet};
        }
    };


    /**
     * Same steps as PEN_MAPPER, with codes 131, 132 and 133 for down, move and up.
     */
    StylusMapper SECONDARY_MAPPER = new StylusMapper() {

        @Override
        public int pack(int px, int py) {
            return PointPacker.pack(this, px, py);
        }

        @Nullable
        @Override
        public InputPacket[] convert(@Nullable InputPacket.InputEvent inputEvent) {
            if (inputEvent == null) {
                return null;
            }

            if (!(inputEvent instanceof StylusEvent)) {
                return null;
            }
            final StylusEvent event = (StylusEvent) inputEvent;

            int packed = pack((int) event.positionX, (int) event.positionY);
            final TouchInputEvent packet;
            switch (event.action) {
                case StylusEvent.ACTION_DOWN:
                    packet = new TouchInputEvent(131, 0, packed);
                    break;
                case StylusEvent.ACTION_MOVE:
                    packet = new TouchInputEvent(132, 0, packed);
                    break;
                case StylusEvent.ACTION_UP:
                    packet = new TouchInputEvent(133, 0, packed);
                    break;
                default:
                    return null;
            }
            return new InputPacket[]{packet};
        }
    };

    /**
     * Same steps as PEN_MAPPER, with codes 5, 10 and 6 for down, move and up.
     */
    StylusMapper LEGACY_MAPPER = new StylusMapper() {

        @Override
        public int pack(int px, int py) {
            return PointPacker.pack(this, px, py);
        }

        @Nullable
        @Override
        public InputPacket[] convert(@Nullable InputPacket.InputEvent inputEvent) {
            if (inputEvent == null) {
                return null;
            }

            if (!(inputEvent instanceof StylusEvent)) {
                return null;
            }
            final StylusEvent event = (StylusEvent) inputEvent;

            int packed = pack((int) event.positionX, (int) event.positionY);
            final TouchInputEvent packet;
            switch (event.action) {
                case StylusEvent.ACTION_DOWN:
                    packet = new TouchInputEvent(5, 0, packed);
                    break;
                case StylusEvent.ACTION_MOVE:
                    packet = new TouchInputEvent(10, 0, packed);
                    break;
                case StylusEvent.ACTION_UP:
                    packet = new TouchInputEvent(6, 0, packed);
                    break;
                default:
                    return null;
            }
            return new InputPacket[]{packet};
        }
    };
}
