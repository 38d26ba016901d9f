/*
 * Decimal rendering of an int, so 1 gives "1".
 */
package constants;

public final class IntText14 {
    public static String format(int value) {
        return String.valueOf(value);
    }
}
