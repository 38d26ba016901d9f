/*
 * Four consecutive int orientation values, 0 to 3, and a marker that is not kept after compiling.
 */
package constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Orientations {
    int first = 0;
    int second = 1;
    int third = 2;
    int fourth = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceMarker {
    }
}
