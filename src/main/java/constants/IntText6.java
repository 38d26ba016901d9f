/*
 * Formats an int via String.valueOf, so 8 gives "8".
 */
package constants;

public final class IntText6 {
    public static String format(int value) {
        return String.valueOf(value);
    }
}
