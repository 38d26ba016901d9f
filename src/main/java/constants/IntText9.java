/*
 * Returns an int's decimal string, so 11 gives "11".
 */
package constants;

public final class IntText9 {
    public static String format(int value) {
        return String.valueOf(value);
    }
}
