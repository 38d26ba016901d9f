/*
 * Gives an int's decimal text, so 0 gives "0" and 7 gives "7".
 */
package constants;

public final class IntCaption {
    public static String format(int value) {
        return String.valueOf(value);
    }
}
