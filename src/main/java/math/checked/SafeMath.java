/*
 * Gives clamping for int, long, float and double, and exact int and long arithmetic that throws
 * ArithmeticException with the message "integer overflow" instead of wrapping. Every method is
 * static and stateless, and the private constructor blocks instances.
 */
package math.checked;

public class SafeMath {

    private SafeMath() {}

    /**
     * If min exceeds max, the first test wins, so clamp(5, 10, 0) returns 10.
     */
    public static int clamp(int value, int min, int max) {
        return (value < min) ? min : ((value > max) ? max : value);
    }

    public static long clamp(long value, long min, long max) {
        return (value < min) ? min : ((value > max) ? max : value);
    }

    /**
     * A NaN value fails both comparisons and is returned unchanged.
     */
    public static float clamp(float value, float min, float max) {
        return (value < min) ? min : ((value > max) ? max : value);
    }

    public static double clamp(double value, double min, double max) {
        return (value < min) ? min : ((value > max) ? max : value);
    }

    /**
     * Overflow can only happen when both operands share a sign, and it shows as a result of the
     * other sign: MAX_VALUE + 1 wraps to MIN_VALUE, two non-negatives giving a negative, so it
     * throws.
     */
    public static int add(int x, int y) {
        int r = x + y;
        if ((x >= 0) == (y >= 0) && (x >= 0) != (r >= 0)) {
            throw new ArithmeticException("integer overflow");
        }
        return r;
    }

    public static long add(long x, long y) {
        long r = x + y;
        if ((x >= 0) == (y >= 0) && (x >= 0) != (r >= 0)) {
            throw new ArithmeticException("integer overflow");
        }
        return r;
    }

    public static int decrementExact(int x) {
        if (x == Integer.MIN_VALUE) {
            throw new ArithmeticException("integer overflow");
        }
        return x - 1;
    }

    public static long decrementExact(long x) {
        if (x == Long.MIN_VALUE) {
            throw new ArithmeticException("integer overflow");
        }
        return x - 1L;
    }

    public static int incrementExact(int x) {
        if (x == Integer.MAX_VALUE) {
            throw new ArithmeticException("integer overflow");
        }
        return x + 1;
    }

    public static long incrementExact(long x) {
        if (x == Long.MAX_VALUE) {
            throw new ArithmeticException("integer overflow");
        }
        return x + 1L;
    }

    /**
     * Checks by dividing back, and both divisions are needed: for x = -1 and y = MIN_VALUE, the
     * product wraps to MIN_VALUE and r / x still equals y, but r / y is 1, not -1. For 65536 *
     * 65536, the result wraps to 0, and 0 / 65536 != 65536.
     */
    public static int multiplyExact(int x, int y) {
        int r = x * y;
        if (x != 0 && y != 0 && (r / x != y || r / y != x)) {
            throw new ArithmeticException("integer overflow");
        }
        return r;
    }

    public static long multiplyExact(long x, long y) {
        long r = x * y;
        if (x != 0L && y != 0L && (r / x != y || r / y != x)) {
            throw new ArithmeticException("integer overflow");
        }
        return r;
    }

    /**
     * MIN_VALUE has no positive counterpart, so negating it would wrap back to MIN_VALUE.
     */
    public static int negateExact(int x) {
        if (x == Integer.MIN_VALUE) {
            throw new ArithmeticException("integer overflow");
        }
        return -x;
    }

    public static long negateExact(long x) {
        if (x == Long.MIN_VALUE) {
            throw new ArithmeticException("integer overflow");
        }
        return -x;
    }

    /**
     * Only operands of opposite sign can overflow; MIN_VALUE - 1 wraps to MAX_VALUE, whose sign
     * differs from x, so it throws.
     */
    public static int subtractExact(int x, int y) {
        int r = x - y;
        if (((x < 0) != (y < 0)) && ((x < 0) != (r < 0))) {
            throw new ArithmeticException("integer overflow");
        }
        return r;
    }

    public static long subtractExact(long x, long y) {
        long r = x - y;
        if (((x < 0L) != (y < 0L)) && ((x < 0L) != (r < 0L))) {
            throw new ArithmeticException("integer overflow");
        }
        return r;
    }

    public static int toIntExact(long value) {
        if (value > Integer.MAX_VALUE || value < Integer.MIN_VALUE) {
            throw new ArithmeticException("integer overflow");
        }
        return (int) value;
    }
}
