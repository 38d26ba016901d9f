/*
 * Int to text in base ten, so -2 gives "-2".
 */
package constants;

public final class IntText8 {
    public static String format(int value) {
        return String.valueOf(value);
    }
}
