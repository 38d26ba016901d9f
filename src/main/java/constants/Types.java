/*
 * Four int types numbered 0 to 3, with a marker retained only in source.
 */
package constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Types {
    int first = 0;
    int second = 1;
    int third = 2;
    int fourth = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceMarker {
    }
}
