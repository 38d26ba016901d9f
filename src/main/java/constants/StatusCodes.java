/*
 * Int statuses: zero, 200, 300 to 303, 400 to 402, and 500. Callers inline these values when they
 * compile.
 */
package constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface StatusCodes {
    int first = 0;
    int second = 200;
    int third = 300;
    int fourth = 301;
    int fifth = 302;
    int sixth = 303;
    int seventh = 400;
    int eighth = 401;
    int ninth = 402;
    int tenth = 500;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceMarker {
    }
}
