/*
 * Int event codes: zero, then 101 to 108 with no gaps, and a marker the compiler discards.
 */
package constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface EventCodes {
    int first = 0;
    int second = 101;
    int third = 102;
    int fourth = 103;
    int fifth = 104;
    int sixth = 105;
    int seventh = 106;
    int eighth = 107;
    int ninth = 108;
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceMarker {
    }
}
