package com.galsario.remote.session.input.mtouch;

import androidx.annotation.Nullable;

import com.galsario.remote.bean.TouchInputEvent;
import com.galsario.remote.session.input.InputPacket;

/**
 *
 *  This interface define touch event converter to convert
 *  {@link TouchData} to
 *  {@link com.galsario.remote.bean.TouchInputEvent}.
 *
 *  Component could implement converter or using existing one at {@link #CONVERTER}.
 *  The first argument of each {@link TouchInputEvent} is the event code sent to the remote side.
 */
public interface TouchEventConverter extends InputPacket.InputConverter {

    /**
     * Produces one TouchInputEvent per TouchData. The first argument is the event code, followed
     * by pointerId and the packed coordinate.
     */
    TouchEventConverter CONVERTER = new TouchEventConverter() {

        @Override
        public int packCoordinates(int x, int y) {
            return TouchCoordinatePacker.pack(this, x, y);
        }

        @Nullable
        @Override
        public InputPacket[] convert(@Nullable InputPacket.InputEvent event) {
            // Null or non-TouchData input returns null, not an empty array.
            if (event == null) {
                return null;
            }

            if (!(event instanceof TouchData)) {
                return null;
            }

            final TouchData td = (TouchData) event;

            int pointerId = td.pointerId;
            // Floats are truncated toward zero before packing keeps 16 bits per axis.
            int coord = packCoordinates((int) td.x, (int) td.y);

            switch (td.flag) {
                case TouchData.DOWN:
                    return new InputPacket[] {new TouchInputEvent(16,
                            pointerId, coord)};

                case TouchData.MOVE:
                    return new InputPacket[] {new TouchInputEvent(17,
                            pointerId, coord)};

                case TouchData.UP:
                    return new InputPacket[] {new TouchInputEvent(16,
                            pointerId, coord)};

            }

            // Reached for NONE and for any flag outside TouchFlag.
            return null;
        }
    };

    /**
     * Pack touch coordinate with (0xFFFF, 0xFFFF) upper boundary.
     *
     * @param x     touch coordinate x value. If this value is greater than 0xFFFF
     *              the upper bits of coordinate x will be left out.
     * @param y     touch coordinate y value. If this value is greater than 0xFFFF
     *              the upper bits of coordinate y will be left out.
     * @return packed touch coordinate as int
     */
    int packCoordinates(int x, int y);
}
