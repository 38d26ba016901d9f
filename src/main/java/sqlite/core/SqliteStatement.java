package sqlite.core;

import androidx.annotation.Nullable;

/**
 * A compiled statement obtained from {@link SqliteDatabase#compileStatement(String)}.
 */
public interface SqliteStatement extends SqliteProgram {

    /**
     * Execute this SQL statement.
     */
    public void execute();
    /**
     * Execute this SQL statement and return the ID of the inserted row.
     */
    public long executeInsert();
    /**
     * Execute a statement that returns a numeric value.
     */
    public long simpleQueryForLong();
    /**
     * Execute a statement that returns a text value.
     */
    public @Nullable String simpleQueryForString();
    /**
     * Execute a statement and return the number of changed rows.
     */
    public int executeUpdateDelete();
}
