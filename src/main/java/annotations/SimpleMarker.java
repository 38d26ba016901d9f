/*
 * Marker annotation with default retention, so it is kept in class files but not seen by
 * reflection.
 */
package annotations;

@PlatformCompatible
public @interface SimpleMarker {}
