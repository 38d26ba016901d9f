/*
 * Packs x into the low 16 bits and y into the high 16 bits of one int.
 */
package com.galsario.remote.session.input.stylus;

public final class PointPacker {
    public static int pack(StylusMapper stylusMapper, int px, int py) {
        int x = px & 0xFFFF;
        int y = py << 16 & 0xFFFF0000;
        return y | x;
    }
}
