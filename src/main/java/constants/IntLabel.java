/*
 * Decimal text of an int, so 100 gives "100", with no grouping separators.
 */
package constants;

public final class IntLabel {
    public static String format(int value) {
        return String.valueOf(value);
    }
}
