package util;

public final class AlignUtils {
    private AlignUtils() {
    }

    /**
     * @return value rounded up to a multiple of alignment; value itself when alignment is not
     * positive.
     */
    public static int align(int value, int alignment) {
        if (alignment <= 0) {
            return value;
        }
        return (value + alignment - 1) / alignment * alignment;
    }
}
