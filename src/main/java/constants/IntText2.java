/*
 * Turns an int into its decimal text, so 42 gives "42".
 */
package constants;

public final class IntText2 {
    public static String format(int value) {
        return String.valueOf(value);
    }
}
