/*
 * Three int modes, 0 to 2, and a marker the compiler discards.
 */
package constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Modes {
    int first = 0;
    int second = 1;
    int third = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceMarker {
    }
}
