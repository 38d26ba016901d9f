/*
 * Folds two booleans into -1, 0 or 1.
 */
package constants;

public final class Comparator2 {
    /**
     * A false a gives -1 whatever b is; true with true gives 1; true with false gives 0.
     */
    public static int combine(boolean a, boolean b) {
        if (a) {
            return b ? 1 : 0;
        }
        return -1;
    }
}
