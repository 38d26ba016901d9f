package sqlite.ext;

import androidx.annotation.IntRange;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.NonNull;
import androidx.sqlite.SQLiteStatement;

/**
 * Static helpers for {@link SQLiteStatement}.
 */
public final class SqliteStatements {

    /**
     * Equivalent to calling {@link SQLiteStatement#bindLong(int, long)} with {@code 0} for
     * {@code false} and {@code 1} for {@code true}.
     */
    public static void bindBoolean(SQLiteStatement statement, @IntRange(from = 1) int index, boolean value) {
        // Bind indices start at 1, while the getters below read columns from 0.
        statement.bindLong(index, value ? 1 : 0);
    }
    /**
     * Equivalent to calling {@link SQLiteStatement#bindDouble(int, double)} with given float {@code value}.
     */
    public static void bindFloat(SQLiteStatement statement, @IntRange(from = 1) int index, float value) {
        // Widening float to double is exact, so the bound value equals the float.
        statement.bindDouble(index, value);
    }
    /**
     * Equivalent to calling {@link SQLiteStatement#bindLong(int, long)} with given int {@code value}.
     */
    public static void bindInt(SQLiteStatement statement, @IntRange(from = 1) int index, int value) {
        statement.bindLong(index, value);
    }



    /**
     * Equivalent to calling {@link SQLiteStatement#getLong(int)} and returning
     * {@code true} if the value is not {@code 0}, {@code false} otherwise.
     */
    public static boolean getBoolean(SQLiteStatement statement, @IntRange(from = 0) int index) {
        // Any nonzero value reads as true, including negatives such as -1.
        return statement.getLong(index) != 0;
    }
    /**
     * Returns the column names for the statement.
     *
     * @param statement Statement to get column names from.
     * @return List of column names.
     */
    public static @NonNull List getColumnNames(SQLiteStatement statement) {
        // Indices run 0 to count-1; a statement with no result columns gives an empty list.
        final int count = statement.getColumnCount();
        final List result = new ArrayList<>(count);
        for (int i = 0; i < count; i++)
            result.add(statement.getColumnName(i));
        return result;
    }
    /**
     * Equivalent to calling {@link SQLiteStatement#getDouble(int)} and converting
     * returned value to a float.
     */
    public static float getFloat(SQLiteStatement statement, @IntRange(from = 0) int index) {
        // Narrowing loses precision, and values beyond float range become infinite, e.g. 1e300
        // becomes Infinity.
        return (float) statement.getDouble(index);
    }
    /**
     * Equivalent to calling {@link SQLiteStatement#getLong(int)} and converting
     * returned value to an int.
     */
    public static int getInt(SQLiteStatement statement, @IntRange(from = 0) int index) {
        // Narrowing keeps only the low 32 bits, so 4294967297 (2^32+1) returns 1.
        return (int) statement.getLong(index);
    }
}
