/*
 * Int to decimal string, so -7 gives "-7".
 */
package constants;

public final class IntText15 {
    public static String format(int value) {
        return String.valueOf(value);
    }
}
