/*
 * Turns a MouseData into a one-element InputPacket array holding a TouchInputEvent whose first
 * argument is an event code chosen by the mouse flag. Four ready-made converters differ only in
 * those codes. Each converter casts x and y to int and packs them through MouseCoordinatePacker
 * into one int, with y in the upper 16 bits and x in the lower 16; button and move events then
 * carry the pointer id plus that packed value. A null input, an input that is not MouseData, and a
 * flag without a case such as NONE all yield null, so callers must handle a null result.
 */
package com.galsario.remote.session.input.mouse;

import androidx.annotation.Nullable;

import com.galsario.remote.bean.TouchInputEvent;
import com.galsario.remote.session.input.InputPacket;

/**
 *
 *  This interface define mouse event converter to convert
 *  {@link com.galsario.remote.session.input.mouse.MouseData} to
 *  {@link com.galsario.remote.bean.TouchInputEvent}.
 *
 *  Component could implement converter or using existing one at {@link #PLAIN_CONVERTER}.
 *  The first argument of each {@link TouchInputEvent} is the event code sent to the remote side.
 */
public interface MouseEventConverter extends InputPacket.InputConverter {

    /**
     * Baseline mapping: left press 5, left release 6, left click 12, right 8, 9 and 13, middle 14
     * and 15, absolute move 10, relative move 138, special 96, wheel 11.
     */
    MouseEventConverter PLAIN_CONVERTER = new MouseEventConverter() {

        @Override
        public int packCoordinates(int x, int y) {
            // Delegates to the shared packer: x=100, y=200 gives (200 << 16) | 100 = 0x00C80064;
            // an x above 0xFFFF keeps only its low 16 bits, and y's bits above 16 are shifted out.
            return MouseCoordinatePacker.pack(this, x, y);
        }

        @Nullable
        @Override
        public InputPacket[] convert(@Nullable final InputPacket.InputEvent event) {
            // A null event yields a null array rather than an empty one, in every converter here.
            if (event == null) {
                return null;
            }

            // Any other InputEvent, such as TouchData, is also answered with null, so this
            // converter only emits packets for MouseData.
            if (!(event instanceof MouseData)) {
                return null;
            }

            final MouseData md = (MouseData) event;

            // pointerId is sent for the button and move cases; the special and wheel cases put
            // other values in its slot.
            int pointerId = md.pointerId;
            // Packing happens before the switch for every flag, even for those that ignore coord;
            // the float-to-int cast truncates toward zero, so -0.5 becomes 0 and 799.9 becomes
            // 799.
            int coord = packCoordinates((int) md.x, (int) md.y);

            // Each case returns at once with a single-element array, with no fall-through, so the
            // order of the cases does not matter.
            switch (md.flag) {
                case MouseData.LBUTTON_DOWN:
                    return new InputPacket[] {new TouchInputEvent(5,
                            pointerId, coord)};

                case MouseData.LBUTTON_UP:
                    return new InputPacket[] {new TouchInputEvent(6,
                            pointerId, coord)};

                case MouseData.LBUTTON_CLK:
                    return new InputPacket[] {new TouchInputEvent(12,
                            pointerId, coord)};

                case MouseData.RBUTTON_DOWN:
                    return new InputPacket[] {new TouchInputEvent(8,
                            pointerId, coord)};

                case MouseData.RBUTTON_UP:
                    return new InputPacket[] {new TouchInputEvent(9,
                            pointerId, coord)};

                case MouseData.RBUTTON_CLK:
                    return new InputPacket[] {new TouchInputEvent(13,
                            pointerId, coord)};

                case MouseData.MBUTTON_DOWN:
                    return new InputPacket[] {new TouchInputEvent(14,
                            pointerId, coord)};

                case MouseData.MBUTTON_UP:
                    return new InputPacket[] {new TouchInputEvent(15,
                            pointerId, coord)};

                case MouseData.MOVE:
                    return new InputPacket[] {new TouchInputEvent(10,
                            pointerId, coord)};

                // Relative move still goes through the 16-bit packing, so x=-5, y=-3 becomes
                // 0xFFFDFFFB, with the x delta in the low half and the y delta in the high half.
                case MouseData.MOVEREL:
                    return new InputPacket[] {new TouchInputEvent(138,
                            pointerId, coord)};

                // The pointer id is dropped here: the second and third arguments are x and y
                // truncated to int, each keeping the full int range rather than 16 bits.
                case MouseData.SPECIAL_EVENT:
                    // raw x and y are passed instead of the packed coordinate
                    return new InputPacket[]{new TouchInputEvent(96,
                            (int) md.x, (int) md.y)};

                // The packed value takes the pointer id's slot, and the third argument is fixed at
                // 0; with x=0 and y=120 the second argument is 120 << 16 = 7864320.
                case MouseData.WHEELMOVE:
                    // HERE USING COORD TO TRANSFER WHEEL DISTANCE
                    return new InputPacket[] {new TouchInputEvent(11,
                            coord, 0)};
            }
            // Reached for NONE and for any value outside the constants, since no case matches
            // them.
            return null;
        }
    };

    /**
     * Same as the plain converter except for left press 128, left release 130 and absolute move
     * 129; all other flags keep the plain codes.
     */
    MouseEventConverter MODE_A_CONVERTER = new MouseEventConverter() {
        @Override
        public int packCoordinates(int x, int y) {
            return MouseCoordinatePacker.pack(this, x, y);
        }

        @Nullable
        @Override
        public InputPacket[] convert(@Nullable InputPacket.InputEvent event) {
            if (event == null) {
                return null;
            }

            if (!(event instanceof MouseData)) {
                return null;
            }

            final MouseData md = (MouseData) event;

            int pointerId = md.pointerId;
            // Packed exactly as in the plain converter, for every flag.
            int coord = packCoordinates((int) md.x, (int) md.y);

            switch (md.flag) {
                case MouseData.LBUTTON_DOWN:
                    // Left press is 128 here instead of 5; the third argument is still the packed
                    // coordinate.
                    return new InputPacket[] {new TouchInputEvent(128,
                            pointerId, coord)};

                case MouseData.LBUTTON_UP:
                    return new InputPacket[] {new TouchInputEvent(130,
                            pointerId, coord)};

                case MouseData.LBUTTON_CLK:
                    return new InputPacket[] {new TouchInputEvent(12,
                            pointerId, coord)};

                case MouseData.RBUTTON_DOWN:
                    return new InputPacket[] {new TouchInputEvent(8,
                            pointerId, coord)};

                case MouseData.RBUTTON_UP:
                    return new InputPacket[] {new TouchInputEvent(9,
                            pointerId, coord)};

                case MouseData.RBUTTON_CLK:
                    return new InputPacket[] {new TouchInputEvent(13,
                            pointerId, coord)};

                case MouseData.MBUTTON_DOWN:
                    return new InputPacket[] {new TouchInputEvent(14,
                            pointerId, coord)};

                case MouseData.MBUTTON_UP:
                    return new InputPacket[] {new TouchInputEvent(15,
                            pointerId, coord)};

                case MouseData.MOVE:
                    // Absolute move is 129 in this mode, while relative move keeps 138.
                    return new InputPacket[] {new TouchInputEvent(129,
                            pointerId, coord)};

                case MouseData.MOVEREL:
                    return new InputPacket[] {new TouchInputEvent(138,
                            pointerId, coord)};

                // Special and wheel handling match the plain converter: truncated raw x and y with
                // no pointer id, or the packed value followed by 0.
                case MouseData.SPECIAL_EVENT:
                    // raw x and y are passed instead of the packed coordinate
                    return new InputPacket[]{new TouchInputEvent(96,
                            (int) md.x, (int) md.y)};

                case MouseData.WHEELMOVE:
                    // HERE USING COORD TO TRANSFER WHEEL DISTANCE
                    return new InputPacket[] {new TouchInputEvent(11,
                            coord, 0)};
            }
            // Unmatched flags, NONE included, give null.
            return null;
        }
    };

    /**
     * Same as the plain converter except for left press 131, left release 133 and absolute move
     * 132.
     */
    MouseEventConverter MODE_B_CONVERTER = new MouseEventConverter() {
        @Override
        public int packCoordinates(int x, int y) {
            return MouseCoordinatePacker.pack(this, x, y);
        }

        @Nullable
        @Override
        public InputPacket[] convert(@Nullable InputPacket.InputEvent event) {
            if (event == null) {
                return null;
            }

            if (!(event instanceof MouseData)) {
                return null;
            }

            final MouseData md = (MouseData) event;

            int pointerId = md.pointerId;
            int coord = packCoordinates((int) md.x, (int) md.y);

            switch (md.flag) {
                case MouseData.LBUTTON_DOWN:
                    // Left press becomes 131, with 133 for release and 132 for absolute move;
                    // right, middle and click codes are the plain ones.
                    return new InputPacket[] {new TouchInputEvent(131,
                            pointerId, coord)};

                case MouseData.LBUTTON_UP:
                    return new InputPacket[] {new TouchInputEvent(133,
                            pointerId, coord)};

                case MouseData.LBUTTON_CLK:
                    return new InputPacket[] {new TouchInputEvent(12,
                            pointerId, coord)};

                case MouseData.RBUTTON_DOWN:
                    return new InputPacket[] {new TouchInputEvent(8,
                            pointerId, coord)};

                case MouseData.RBUTTON_UP:
                    return new InputPacket[] {new TouchInputEvent(9,
                            pointerId, coord)};

                case MouseData.RBUTTON_CLK:
                    return new InputPacket[] {new TouchInputEvent(13,
                            pointerId, coord)};

                case MouseData.MBUTTON_DOWN:
                    return new InputPacket[] {new TouchInputEvent(14,
                            pointerId, coord)};

                case MouseData.MBUTTON_UP:
                    return new InputPacket[] {new TouchInputEvent(15,
                            pointerId, coord)};

                case MouseData.MOVE:
                    return new InputPacket[] {new TouchInputEvent(132,
                            pointerId, coord)};

                case MouseData.MOVEREL:
                    return new InputPacket[] {new TouchInputEvent(138,
                            pointerId, coord)};

                case MouseData.SPECIAL_EVENT:
                    // raw x and y are passed instead of the packed coordinate
                    return new InputPacket[]{new TouchInputEvent(96,
                            (int) md.x, (int) md.y)};

                case MouseData.WHEELMOVE:
                    // HERE USING COORD TO TRANSFER WHEEL DISTANCE
                    return new InputPacket[] {new TouchInputEvent(11,
                            coord, 0)};
            }
            // Unmatched flags, NONE included, give null.
            return null;
        }
    };

    /**
     * Differs more widely from the plain converter. Left and right press both send 112, left and
     * right release both send 113, absolute move sends 114, and relative move sends 115 instead of
     * 138. Clicks, middle button, special and wheel keep the plain codes.
     */
    MouseEventConverter MODE_C_CONVERTER = new MouseEventConverter() {
        @Override
        public int packCoordinates(int x, int y) {
            return MouseCoordinatePacker.pack(this, x, y);
        }

        @Nullable
        @Override
        public InputPacket[] convert(@Nullable InputPacket.InputEvent event) {
            if (event == null) {
                return null;
            }

            if (!(event instanceof MouseData)) {
                return null;
            }

            final MouseData md = (MouseData) event;

            int pointerId = md.pointerId;
            int coord = packCoordinates((int) md.x, (int) md.y);

            switch (md.flag) {
                case MouseData.LBUTTON_DOWN:
                    return new InputPacket[] {new TouchInputEvent(112,
                            pointerId, coord)};

                case MouseData.LBUTTON_UP:
                    return new InputPacket[] {new TouchInputEvent(113,
                            pointerId, coord)};

                case MouseData.LBUTTON_CLK:
                    return new InputPacket[] {new TouchInputEvent(12,
                            pointerId, coord)};

                case MouseData.RBUTTON_DOWN:
                    // Right press reuses code 112, the same code this mode sends for left press.
                    return new InputPacket[] {new TouchInputEvent(112,
                            pointerId, coord)};

                case MouseData.RBUTTON_UP:
                    return new InputPacket[] {new TouchInputEvent(113,
                            pointerId, coord)};

                case MouseData.RBUTTON_CLK:
                    return new InputPacket[] {new TouchInputEvent(13,
                            pointerId, coord)};

                case MouseData.MBUTTON_DOWN:
                    return new InputPacket[] {new TouchInputEvent(14,
                            pointerId, coord)};

                case MouseData.MBUTTON_UP:
                    return new InputPacket[] {new TouchInputEvent(15,
                            pointerId, coord)};

                case MouseData.MOVE:
                    return new InputPacket[] {new TouchInputEvent(114,
                            pointerId, coord)};

                case MouseData.MOVEREL:
                    // Relative move uses 115 here; it is the only mode where this code is not 138.
                    return new InputPacket[] {new TouchInputEvent(115,
                            pointerId, coord)};

                case MouseData.SPECIAL_EVENT:
                    // raw x and y are passed instead of the packed coordinate
                    return new InputPacket[]{new TouchInputEvent(96,
                            (int) md.x, (int) md.y)};

                // Wheel and special events keep codes 11 and 96 in all four converters.
                case MouseData.WHEELMOVE:
                    // HERE USING COORD TO TRANSFER WHEEL DISTANCE
                    return new InputPacket[] {new TouchInputEvent(11,
                            coord, 0)};
            }
            // Unmatched flags, NONE included, give null.
            return null;
        }
    };

    /**
     * Pack mouse coordinate with (0xFFFF, 0xFFFF) upper boundary.
     *
     * @param x     mouse coordinate x value. If this value is greater than 0xFFFF
     *              the upper bits of coordinate x will be left out.
     * @param y     mouse coordinate y value. If this value is greater than 0xFFFF
     *              the upper bits of coordinate y will be left out.
     * @return packed mouse coordinate as int
     */
    int packCoordinates(int x, int y);
}
