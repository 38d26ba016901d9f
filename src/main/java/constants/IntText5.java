/*
 * Writes an int as decimal text, so -99 gives "-99".
 */
package constants;

public final class IntText5 {
    public static String format(int value) {
        return String.valueOf(value);
    }
}
