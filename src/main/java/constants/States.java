/*
 * Three int states, 0 to 2, and a marker kept only in source.
 */
package constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface States {
    int first = 0;
    int second = 1;
    int third = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceMarker {
    }
}
