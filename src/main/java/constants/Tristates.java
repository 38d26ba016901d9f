/*
 * The three values -1, 0 and 1, the same set that Comparator2.combine returns.
 */
package constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Tristates {
    int first = -1;
    int second = 0;
    int third = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceMarker {
    }
}
