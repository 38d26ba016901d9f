/*
 * Two int levels numbered from 1 rather than 0, plus a compile-time-only marker.
 */
package constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Levels {
    int first = 1;
    int second = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceMarker {
    }
}
