/*
 * Writes an int as plain decimal text, so 5 gives "5".
 */
package constants;

public final class IntSerial {
    public static String format(int value) {
        return String.valueOf(value);
    }
}
