/*
 * Writes an int in base ten, so 255 gives "255".
 */
package constants;

public final class IntText13 {
    public static String format(int value) {
        return String.valueOf(value);
    }
}
