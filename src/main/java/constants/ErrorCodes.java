/*
 * Int error codes: zero, then negatives in three bands: -1 to -5, -100 to -102, and -999 on its
 * own.
 */
package constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ErrorCodes {
    int first = 0;
    int second = -1;
    int third = -2;
    int fourth = -3;
    int fifth = -4;
    int sixth = -5;
    int seventh = -100;
    int eighth = -101;
    int ninth = -102;
    int tenth = -999;

    @Retention(RetentionPolicy.SOURCE)
    @interface SourceMarker {
    }
}
