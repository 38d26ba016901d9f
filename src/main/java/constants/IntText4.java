/*
 * Gives an int's base-ten text, so 3 gives "3".
 */
package constants;

public final class IntText4 {
    public static String format(int value) {
        return String.valueOf(value);
    }
}
