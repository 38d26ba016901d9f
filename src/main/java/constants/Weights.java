/*
 * Two float weights, 1.0 and 2.0, both exact in float, with a marker that exists only in source.
 */
package constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Weights {
    float first = 1.0f;
    float second = 2.0f;
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceMarker {
    }
}
