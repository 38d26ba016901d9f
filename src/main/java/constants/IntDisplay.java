/*
 * Renders an int in base ten, so -1 gives "-1".
 */
package constants;

public final class IntDisplay {
    public static String format(int value) {
        return String.valueOf(value);
    }
}
