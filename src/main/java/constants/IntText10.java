/*
 * Int to base-ten text, so 0 gives "0".
 */
package constants;

public final class IntText10 {
    public static String format(int value) {
        return String.valueOf(value);
    }
}
