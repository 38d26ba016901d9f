/*
 * Decimal text for ints. formatBoolean maps true to "1" and false to "0".
 */
package constants;

public final class IntText3 {
    public static String format(int value) {
        return String.valueOf(value);
    }
    public static String formatBoolean(boolean v) {
        return format(v ? 1 : 0);
    }
}
