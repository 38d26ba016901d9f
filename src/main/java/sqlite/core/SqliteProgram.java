package sqlite.core;

import java.io.Closeable;

import androidx.annotation.NonNull;

/**
 * Binds arguments to a compiled SQL program.
 *
 * @see SqliteStatement
 * @see SqliteQuery
 */
public interface SqliteProgram extends Closeable {
    /**
     * Bind a NULL value to this statement.
     *
     * @param index The index of the parameter to bind null to
     */
    public void bindNull(int index);
    /**
     * Bind a long value to this statement.
     *
     * @param index The index of the parameter to bind
     * @param value The value to bind
     */
    public void bindLong(int index, long value);
    /**
     * Bind a double value to this statement.
     *
     * @param index The index of the parameter to bind
     * @param value The value to bind
     */
    public void bindDouble(int index, double value);
    /**
     * Bind a String value to this statement.
     *
     * @param index The index of the parameter to bind
     * @param value The value to bind
     */
    public void bindString(int index, @NonNull String value);
    /**
     * Bind a byte array value to this statement.
     *
     * @param index The index of the parameter to bind
     * @param value The value to bind
     */
    public void bindBlob(int index, @NonNull byte[] value);
    /**
     * Clears all existing bindings.
     */
    public void clearBindings();
}
