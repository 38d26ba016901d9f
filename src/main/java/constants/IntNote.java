/*
 * Writes an int as decimal digits, with a leading minus sign for negatives.
 */
package constants;

public final class IntNote {
    public static String format(int value) {
        return String.valueOf(value);
    }
}
