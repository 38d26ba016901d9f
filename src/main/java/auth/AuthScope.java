/*
 * String constants for four scope names, plus two markers the compiler drops after compiling.
 * Interface fields are compile-time constants, so callers inline them and must be recompiled if a
 * value changes.
 */
package auth;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface AuthScope {
    public static final String signIn = "signin";
    public static final String signUp = "signup";
    public static final String internal = "internal";
    public static final String official = "official";
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceMarker2 {
    }
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceMarker3 {
    }
}
