/*
 * Has a private constructor and no other members, so no other class can create an instance.
 */
package config;

public final class BuildInfoUtils {
    private BuildInfoUtils() {}
}
