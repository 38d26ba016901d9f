/*
 * Turns an int into its decimal string, so -3 gives "-3".
 */
package constants;

public final class IntTag {
    public static String format(int value) {
        return String.valueOf(value);
    }
}
