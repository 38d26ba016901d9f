/*
 * Decimal text for an int, so 2024 gives "2024" with no separators.
 */
package constants;

public final class IntText {
    public static String format(int value) {
        return String.valueOf(value);
    }
}
