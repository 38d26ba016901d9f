/*
 * Deprecated int modes 0 to 2, the same values as Modes. Using them from other code draws a
 * deprecation warning.
 */
package constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Deprecated
public interface LegacyModes {
    int first = 0;
    int second = 1;
    int third = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceMarker {
    }
}
