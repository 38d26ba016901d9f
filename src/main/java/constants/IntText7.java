/*
 * Decimal form of an int, so 64 gives "64".
 */
package constants;

public final class IntText7 {
    public static String format(int value) {
        return String.valueOf(value);
    }
}
