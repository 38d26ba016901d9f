/*
 * Formats an int through String.valueOf, so -10 gives "-10".
 */
package constants;

public final class IntText12 {
    public static String format(int value) {
        return String.valueOf(value);
    }
}
