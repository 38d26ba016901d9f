package com.galsario.remote.session.input.mouse;

/**
 * Packer to pack mouse coordinate for {@link MouseEventConverter}
 */
public final class MouseCoordinatePacker {

    /**
     * Pack mouse coordinate with (0xFFFF, 0xFFFF) upper boundary.
     *
     * @param converter Mouse channel converter to use
     * @param x     mouse coordinate x value. If this value is greater than 0xFFFF
     *              the upper bits of coordinate x will be left out.
     * @param y     mouse coordinate y value. If this value is greater than 0xFFFF
     *              the upper bits of coordinate y will be left out.
     * @return packed mouse coordinate as int
     */
    public static int pack(MouseEventConverter converter, int x, int y) {
        // y fills the upper 16 bits and x the lower 16, and anything above 16 bits is dropped.
        // Example: x=0x12345, y=3 gives 0x00032345. A y from 0x8000 upward makes the int negative.
        int coord;
        coord  = (y << 16) & ~0xFFFF;
        coord |= (x & 0xFFFF);
        return coord;
    }
}
