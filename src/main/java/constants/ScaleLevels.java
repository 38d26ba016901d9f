/*
 * Float scales 1, 2 and 3. Each is exact in float, so comparing them with == is reliable.
 */
package constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ScaleLevels {
    float first = 1.0f;
    float second = 2.0f;
    float third = 3.0f;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceMarker {
    }
}
