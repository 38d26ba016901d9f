/*
 * Fixed constants for a release build, with debugging off and the version code and name given as
 * plain literals.
 */
package config;

public final class BuildInfo {
    public static final boolean  DEBUG        = false;
    public static final String   USER_AGENT   = "com.galsario.braravik.useragent";
    public static final String   BUILD_TYPE   = "release";
    public static final long     VERSION_CODE = 1100;
    public static final String   VERSION_NAME = "1.0.2";
}
