package sqlite.core;

import androidx.annotation.NonNull;

/**
 * getArgCount should match the number of placeholders bindTo fills in the given program.
 */
public interface SqliteQuery {

    /**
     * Returns the SQL query string.
     *
     * @return Query string with possible args.
     */
    @NonNull String getSql();
    /**
     * Binds arguments for this query into the given SqliteProgram.
     *
     * @param statement The SqliteProgram to bind args into.
     */
    void bindTo(@NonNull SqliteProgram statement);
    /**
     * @return Number of arguments in the query.
     */
    int getArgCount();
}
