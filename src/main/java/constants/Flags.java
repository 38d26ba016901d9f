/*
 * Two int constants, 0 and 1, with a compile-time-only marker.
 */
package constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Flags {
    int first = 0;
    int second = 1;
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceMarker {
    }
}
