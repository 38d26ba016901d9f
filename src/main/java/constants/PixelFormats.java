/*
 * Int format codes written in hex and grouped by their leading hex digit, from the 0x1xx band up
 * to 0x400. They are compile-time constants, so callers inline them.
 */
package constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface PixelFormats {
    int first = 0x100;
    int second = 0x110;
    int third = 0x200;
    int fourth = 0x201;
    int fifth = 0x210;
    int sixth = 0x300;
    int seventh = 0x310;
    int eighth = 0x320;
    int ninth = 0x400;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceMarker {
    }
}
