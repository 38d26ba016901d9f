/*
 * Int to text via String.valueOf, so 12 gives "12".
 */
package constants;

public final class IntRender {
    public static String format(int value) {
        return String.valueOf(value);
    }
}
