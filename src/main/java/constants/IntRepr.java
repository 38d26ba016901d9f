/*
 * Decimal form of an int, so Integer.MIN_VALUE gives "-2147483648".
 */
package constants;

public final class IntRepr {
    public static String format(int value) {
        return String.valueOf(value);
    }
}
