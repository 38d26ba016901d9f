/*
 * Gives decimal text for an int, so 9 gives "9".
 */
package constants;

public final class IntText11 {
    public static String format(int value) {
        return String.valueOf(value);
    }
}
