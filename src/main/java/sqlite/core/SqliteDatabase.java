package sqlite.core;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.CancellationSignal;
import android.util.Pair;

import java.io.Closeable;
import java.util.List;
import java.util.Locale;

import x6.l_2;
import x6.m_2;

/**
 * basic SQLite Database for transaction and basic sql
 */
public interface SqliteDatabase extends Closeable {
    /*------------------------------------- Query ------------------------------------*/
    /**
     * Runs the provided SQL with the given arguments and returns a {@link Cursor} over the result set.
     */
    @l_2 Cursor query(@l_2 String sql, @l_2 Object[] selectionArgs);
    /**
     * Runs the provided SQL and returns a {@link Cursor} over the result set.
     */
    @l_2 Cursor query(@l_2 String sql);
    /**
     * Runs the provided query and returns a {@link Cursor} over the result set.
     */
    @l_2 Cursor query(@l_2 SqliteQuery query);
    /**
     * Runs the provided query with a cancellation signal and returns a {@link Cursor} over the result set.
     */
    @l_2 Cursor queryWithSignal(@l_2 SqliteQuery query, @m_2 CancellationSignal cancellationSignal);
    /**
     * Runs the provided SQL statement with the given arguments.
     *
     * @throws SQLException If the SQL string is invalid
     */
    void execSqlWithArgs(@l_2 String sql, @l_2 Object[] bindArgs) throws SQLException;
    /**
     * Runs the provided SQL statement.
     *
     * @throws SQLException If the SQL string is invalid
     */
    void execSql(@l_2 String sql) throws SQLException;
    /**
     * Executes the given SQL statement with optional arguments.
     */
    void executeSql(@l_2 String sql,@SuppressLint("ArrayReturn") @m_2 Object[] bindArgs);
    /*------------------------------------- Insert ------------------------------------*/
    /**
     * Inserts a row into the given table.
     */
    public long insert(@l_2 String table, int conflictAlgorithm, @l_2 ContentValues values) throws SQLException;
    /*-----------------------------------  Delete ------------------------------------*/
    /**
     * Deletes row(s) from the given table.
     */
    public int delete(@l_2 String table, @m_2 String whereClause, @m_2 Object[] whereArgs);
    /*-------------------------------------  Update ------------------------------------*/
    /**
     * Updates rows in the given table.
     */
    public int update(@l_2 String table, int conflictAlgorithm, @l_2 ContentValues values,
               @m_2 String whereClause, @m_2 Object[] whereArgs);
    /*------------------------ Statement ---------------------------*/
    /**
     * Compiles the given SQL statement and returns it.
     */
    public @l_2 SqliteStatement compileStatement(@l_2 String sql);
    /*----------------------------------------------------------Transaction related ---------------------------------------------- */
    void beginTransaction();
    /**
     * Every begin variant must be paired with endTransaction; they differ in locking mode and in
     * whether a listener is notified.
     */
    void beginTransactionDeferred();
    public void beginTransactionNonExclusive();
    public void beginTransactionWithListener(@l_2 SQLiteTransactionListener listener);
    public void beginTransactionWithListenerNonExclusive(@l_2 SQLiteTransactionListener listener);
    public void beginTransactionWithListenerExclusive(@l_2 SQLiteTransactionListener listener);
    /**
     * Commits only if setTransactionSuccessful was called since the matching begin; otherwise the
     * work is rolled back.
     */
    void endTransaction();
    /**
     * Call once all work is done, and run no further statements before endTransaction.
     */
    void setTransactionSuccessful();
    boolean inTransaction();
    /**
     * The delay is in milliseconds and applies after the lock is yielded.
     */
    boolean yieldIfContendedSafelyWithDelay(long sleepAfterYieldDelay);
    boolean yieldIfContended();
    public boolean isDbLockedByCurrentThread();
    /*- ---------------------------------------------------------------------------------------------------------------------------- -*/
    /*------------------------------------------------------ Basic SqLite Database properties----------------------------------------*/
    /**
     * Returns the database path.
     */
    @m_2 String getPath();
    /**
     * Returns the attached databases as (name, path) pairs.
     */
    @m_2 List<Pair<String, String>> getAttachedDbs();
    /**
     * All sizes here are in bytes.
     */
    long getMaxSize();
    /**
     * Returns the maximum actually set, which may be rounded up to whole pages; with 4096-byte
     * pages, asking for 10000 gives 12288.
     */
    long setMaximumSize(long numBytes);
    long getPageSize();
    void setPageSize(long numBytes);
    /**
     * Limits how many compiled statements are cached per connection.
     */
    public void setMaxSqlCacheSize(int maxSqlCacheSize);
    /**
     * Must be called outside a transaction.
     */
    public void setForeignKeyConstraintsEnabled(boolean enable);
    public boolean isForeignKeyConstraintsEnabled();
    /**
     * Returns true if the database is opened.
     */
    public boolean isOpen();
    /**
     * True when newVersion exceeds getVersion(); e.g. a stored 3 with newVersion 4 needs an
     * upgrade.
     */
    public boolean needUpgrade(int newVersion);
    /**
     * Sets the locale for this database.
     */
    public void setLocale(@l_2 Locale locale);
    /**
     * Returns the database version.
     */
    public int getVersion();
    /**
     * Sets the database version.
     */
    public void setVersion(int version);
    public boolean isReadOnly();
    public boolean isWriteAheadLoggingEnabled();
    /**
     * A database can be open without being fully open, so check this before relying on full
     * access.
     */
    public boolean isFullyOpen();
    public void disableWriteAheadLogging();
    /**
     * Runs an integrity check over the database and any attached ones, which can be slow on large
     * files.
     */
    public boolean isDatabaseIntegrityOk();
    /*- ---------------------------------------------------------------------------------------------------------------------------- -*/
}
