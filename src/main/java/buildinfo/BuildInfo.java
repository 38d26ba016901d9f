/*
 * Holds compile-time constants describing this build: library id, build type, version, and a debug
 * flag set to false.
 */
package buildinfo;

public final class BuildInfo {

	public final static boolean debug = false;

	public static final String libraryId = "com.google.firebase.datatransport";

	public static final String buildType = "release";

	public static final String version = "19.0.0";

}
