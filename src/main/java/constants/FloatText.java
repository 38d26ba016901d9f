/*
 * Formats a float with String.valueOf, so 1.5f gives "1.5" and NaN gives "NaN".
 */
package constants;

public final class FloatText {
    public static String format(float value) {
        return String.valueOf(value);
    }
}
