package sqlite.core;

import x6.l_2;

/**
 * getArgCount should match the number of placeholders bindTo fills in the given program.
 */
public interface SqliteQuery {

    /**
     * Returns the SQL query string.
     *
     * @return Query string with possible args.
     */
    @l_2 String getSql();
    /**
     * Binds arguments for this query into the given SqliteProgram.
     *
     * @param statement The SqliteProgram to bind args into.
     */
    void bindTo(@l_2 SqliteProgram statement);
    /**
     * @return Number of arguments in the query.
     */
    int getArgCount();
}
