/*
 * Int results: 1 first, then 0, then -1 down to -6 in steps of one, with a compile-time-only
 * marker.
 */
package constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ResultCodes {
    int first = 1;
    int second = 0;
    int third = -1;
    int fourth = -2;
    int fifth = -3;
    int sixth = -4;
    int seventh = -5;
    int eighth = -6;
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceMarker {
    }
}
