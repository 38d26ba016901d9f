/*
 * Int command codes: zero, then bands in the 100s, 200s and 300s that count up by one. Callers
 * inline these values when they compile, so changing one means recompiling its users.
 */
package constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface CommandCodes {
    int first = 0;
    int second = 101;
    int third = 102;
    int fourth = 103;
    int fifth = 201;
    int sixth = 202;
    int seventh = 203;
    int eighth = 204;
    int ninth = 300;
    int tenth = 301;
    int eleventh = 302;
    int twelfth = 303;
    int thirteenth = 304;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceMarker {
    }
}
