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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * basic SQLite Database for transaction and basic sql
 */
public interface SqliteDatabase extends Closeable {
    /*------------------------------------- Query ------------------------------------*/
    /**
     * Runs the provided SQL with the given arguments and returns a {@link Cursor} over the result set.
     */
    @NonNull Cursor query(@NonNull String sql, @NonNull Object[] selectionArgs);
    /**
     * Runs the provided SQL and returns a {@link Cursor} over the result set.
     */
    @NonNull Cursor query(@NonNull String sql);
    /**
     * Runs the provided query and returns a {@link Cursor} over the result set.
     */
    @NonNull Cursor query(@NonNull SqliteQuery query);
    /**
     * Runs the provided query with a cancellation signal and returns a {@link Cursor} over the result set.
     */
    @NonNull Cursor queryWithSignal(@NonNull SqliteQuery query, @Nullable CancellationSignal cancellationSignal);
    /**
     * Runs the provided SQL statement with the given arguments.
     *
     * @throws SQLException If the SQL string is invalid
     */
    void execSqlWithArgs(@NonNull String sql, @NonNull Object[] bindArgs) throws SQLException;
    /**
     * Runs the provided SQL statement.
     *
     * @throws SQLException If the SQL string is invalid
     */
    void execSql(@NonNull String sql) throws SQLException;
    /**
     * Executes the given SQL statement with optional arguments.
     */
    void executeSql(@NonNull String sql,@SuppressLint("ArrayReturn") @Nullable Object[] bindArgs);
    /*------------------------------------- Insert ------------------------------------*/
    /**
     * Inserts a row into the given table.
     */
    public long insert(@NonNull String table, int conflictAlgorithm, @NonNull ContentValues values) throws SQLException;
    /*-----------------------------------  Delete ------------------------------------*/
    /**
     * Deletes row(s) from the given table.
     */
    public int delete(@NonNull String table, @Nullable String whereClause, @Nullable Object[] whereArgs);
    /*-------------------------------------  Update ------------------------------------*/
    /**
     * Updates rows in the given table.
     */
    public int update(@NonNull String table, int conflictAlgorithm, @NonNull ContentValues values,
               @Nullable String whereClause, @Nullable Object[] whereArgs);
    /*------------------------ Statement ---------------------------*/
    /**
     * Compiles the given SQL statement and returns it.
     */
    public @NonNull SqliteStatement compileStatement(@NonNull String sql);
    /*----------------------------------------------------------Transaction related ---------------------------------------------- */
    void beginTransaction();
    /**
     * Every begin variant must be paired with endTransaction; they differ in locking mode and in
     * whether a listener is notified.
     */
    void beginTransactionDeferred();
    public void beginTransactionNonExclusive();
    public void beginTransactionWithListener(@NonNull SQLiteTransactionListener listener);
    public void beginTransactionWithListenerNonExclusive(@NonNull SQLiteTransactionListener listener);
    public void beginTransactionWithListenerExclusive(@NonNull SQLiteTransactionListener listener);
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
    @Nullable String getPath();
    /**
     * Returns the attached databases as (name, path) pairs.
     */
    @Nullable List<Pair<String, String>> getAttachedDbs();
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
    public void setLocale(@NonNull Locale locale);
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
