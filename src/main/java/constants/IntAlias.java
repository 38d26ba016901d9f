/*
 * Turns an int into decimal text, so -42 becomes "-42".
 */
package constants;

public final class IntAlias {
    public static String format(int value) {
        return String.valueOf(value);
    }
}
