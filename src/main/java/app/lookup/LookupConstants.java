/*
 * Holds no members; its private constructor prevents instances.
 */
package app.lookup;

public final class LookupConstants {
    /**
     * Empty constructor.
     */
    private LookupConstants() {
    }
}
