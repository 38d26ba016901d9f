/*
 * Formats float matrices as text and widens a 3x3 matrix to 4x4 by inserting an identity z row and
 * column.
 */
package opengl.debug;

import java.util.Locale;

public class MatrixUtils {

    /**
     * Each value gets a sign slot (a space when non-negative), two decimals and a trailing ", ",
     * with a newline after every column-th value. For example, {1,-2} with column 2 gives "[\n
     * 1.00, -2.00, \n]". A column of 0 throws ArithmeticException.
     */
    public static String formatMatrix(float[] matrix, int column) {
        StringBuilder sb = new StringBuilder();
        sb.append("[\n");
        for (int i = 0; i < matrix.length; i++) {
            sb.append(String.format(Locale.US, "% .2f", matrix[i]));
            sb.append(", ");
            if ((i + 1) % column == 0) {
                sb.append("\n");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Source entries 0-8 fill rows and columns 0, 1 and 3 in order. Row and column 2 are zero
     * except for 1 on the diagonal, so z passes through unchanged.
     */
    public static float[] expandTo4x4(float[] matrix3x3) {
        return new float[]{
                matrix3x3[0], matrix3x3[1], 0f, matrix3x3[2],
                matrix3x3[3], matrix3x3[4], 0f, matrix3x3[5],
                0f, 0f, 1f, 0f,
                matrix3x3[6], matrix3x3[7], 0f, matrix3x3[8],
        };
    }
}
