package sqlite.ext;

import x6.l_2;

public interface SqliteConnection extends AutoCloseable {
    @l_2
    SqlitePreparedStatement prepare(@l_2 String sql);

    /**
     * Redeclared without throws, so try-with-resources needs no checked-exception handling.
     */
    @Override
    void close();
}
